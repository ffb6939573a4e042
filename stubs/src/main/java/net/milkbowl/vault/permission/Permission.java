// Stand-in for Vault's net.milkbowl.vault.permission.Permission: a permission service that a
// plug-in registers in the services manager.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

public abstract class Permission {
	public abstract String getName();

	public abstract boolean has(CommandSender sender, String permission);
}
