package testplugin;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** A plug-in named Vault for the tests: its permission service allows Carl and nobody else. */
public class Vault extends JavaPlugin {
	@Override
	public void onEnable() {
		getServer().getServicesManager().register(Permission.class, new Permission() {
			public String getName() {
				return "TestPerms";
			}

			// The permission node is ignored; only the sender's name decides.
			public boolean has(CommandSender sender, String permission) {
				return sender.getName().equals("Carl");
			}
		});
	}
}
