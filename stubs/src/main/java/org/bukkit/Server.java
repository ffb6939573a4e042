// Stand-in for Bukkit's org.bukkit.Server: what SMP asks of the server; the host implements it.
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Player[] getOnlinePlayers();

	Player getPlayer(String name);

	int broadcastMessage(String message);

	boolean dispatchCommand(CommandSender sender, String commandLine);

	CommandSender getConsoleSender();

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	ServicesManager getServicesManager();

	String getBukkitVersion();
}
