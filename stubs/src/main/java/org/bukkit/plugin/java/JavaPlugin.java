// Stand-in for Bukkit's org.bukkit.plugin.java.JavaPlugin: the base of a plug-in's main class.
// SMP reads the private field "file" (the plug-in's jar) by reflection.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private File file;
	private PluginDescriptionFile description;
	private boolean enabled;

	void init(Server server, File file, PluginDescriptionFile description) {
		this.server = server;
		this.file = file;
		this.description = description;
	}

	public final Server getServer() {
		return server;
	}

	protected File getFile() {
		return file;
	}

	public File getDataFolder() {
		return new File(file.getParentFile(), description.getName());
	}

	public final PluginDescriptionFile getDescription() {
		return description;
	}

	public final String getName() {
		return description.getName();
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Public here and called directly by the plug-in manager; Bukkit's is protected final and is
	 * called through its plug-in loader.
	 */
	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;
		this.enabled = enabled;
		if (enabled)
			onEnable();
		else
			onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
