/*
 * Diverts chat from players whose names are in a shared set: the chat event is cancelled so the
 * line stays out of public chat, and the text is replayed as arguments of the "filemanager"
 * command on the main thread.
 */
package me.galnedor.Util;

import java.util.HashSet;

import me.galnedor.SMP.SMP;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatManager implements Listener
{
	private final SMP plugin;
	/**
	 * Keyed by player name; the methods that use it are synchronized because chat events arrive
	 * off the main thread.
	 */
	private final HashSet<String> players = new HashSet<String>();
	
	public ChatManager(SMP instance)
	{
		this.plugin = instance;
	}
	
	public synchronized void addPlayer(Player player)
	{
		players.add(player.getName());
	}
	
	public synchronized void removePlayer(Player player)
	{
		players.remove(player.getName());
	}
	
	public synchronized boolean contains(Player player)
	{
		return players.contains(player.getName());
	}
	
	@EventHandler(ignoreCancelled = true)
	public void onPlayerChat(final AsyncPlayerChatEvent event)
	{
		if (contains(event.getPlayer()))
		{
			event.setCancelled(true);
			// Chat arrives on its own thread; commands run on the server's main thread
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable()
			{
				public void run()
				{
					plugin.getServer().dispatchCommand(event.getPlayer(), "filemanager " + event.getMessage());
				}
			});
		}
	}
}
