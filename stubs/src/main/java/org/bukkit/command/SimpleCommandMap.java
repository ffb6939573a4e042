// Stand-in for Bukkit's org.bukkit.command.SimpleCommandMap: labels and aliases to commands.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class SimpleCommandMap {
	private final Map<String, Command> knownCommands = new HashMap<String, Command>();

	public synchronized void registerAll(Plugin plugin) {
		for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
			Map<String, Object> options = entry.getValue() == null ? Collections.<String, Object>emptyMap() : entry.getValue();
			Object usage = options.get("usage");
			PluginCommand command = new PluginCommand(entry.getKey(), plugin, usage == null ? "/<command>" : usage.toString());
			register(entry.getKey(), command);
			Object aliases = options.get("aliases");
			if (aliases instanceof List)
				for (Object alias : (List<?>) aliases)
					register(alias.toString(), command);
			else if (aliases != null)
				register(aliases.toString(), command);
		}
	}

	/**
	 * Only the bare lowercase label is stored, and a taken label is skipped. Bukkit also registers
	 * a pluginname:label fallback, so the command stays reachable after a clash.
	 */
	private void register(String label, Command command) {
		if (!knownCommands.containsKey(label.toLowerCase())) {
			knownCommands.put(label.toLowerCase(), command);
			command.register(this);
		}
	}

	public boolean dispatch(CommandSender sender, String commandLine) {
		String[] parts = commandLine.trim().split(" ");
		Command command;
		synchronized (this) {
			command = knownCommands.get(parts[0].toLowerCase());
		}
		if (command == null)
			return false;
		command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		return true;
	}
}
