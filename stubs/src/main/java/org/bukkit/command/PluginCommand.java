// Stand-in for Bukkit's org.bukkit.command.PluginCommand: a plugin.yml command, run by its plug-in.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin owner;
	private final String usage;

	public PluginCommand(String name, Plugin owner, String usage) {
		super(name);
		this.owner = owner;
		this.usage = usage;
	}

	public Plugin getPlugin() {
		return owner;
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		// A disabled owner just gets a message here, while Bukkit throws CommandException; Bukkit
		// also checks the command's permission first.
		if (!owner.isEnabled())
			sender.sendMessage("Cannot execute command '" + label + "' in plugin "
					+ owner.getDescription().getFullName() + " - plugin is disabled.");
		else if (!owner.onCommand(sender, this, label, args))
			sender.sendMessage(usage.replace("<command>", label));
		return true;
	}
}
