package testplugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** A plug-in for the tests, packed with plugin.yml files of other names and versions. */
public class Hello extends JavaPlugin {
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Any argument makes the command throw, so tests can see how a plug-in's exception is
		// handled.
		if (args.length > 0)
			throw new IllegalStateException(args[0]);
		sender.sendMessage("Hello from " + getDescription().getFullName());
		return true;
	}
}
