// Stand-in for Bukkit's org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Bukkit's interface also declares getDataFolder, getConfig and more.
 */
public interface Plugin {
	String getName();

	boolean isEnabled();

	Server getServer();

	PluginDescriptionFile getDescription();

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
