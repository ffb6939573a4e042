// Stand-in for Bukkit's org.bukkit.plugin.PluginManager.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.event.Listener;

/**
 * Bukkit's interface also declares callEvent, disablePlugins and more.
 */
public interface PluginManager {
	Plugin getPlugin(String name);

	Plugin[] getPlugins();

	Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException, UnknownDependencyException;

	void enablePlugin(Plugin plugin);

	void disablePlugin(Plugin plugin);

	void registerEvents(Listener listener, Plugin plugin);
}
