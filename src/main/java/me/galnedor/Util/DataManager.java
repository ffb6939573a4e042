/*
 * Hands out one StorageData per sender name and creates it on first request, so later calls for
 * the same name return that same object.
 */
package me.galnedor.Util;

import java.util.HashMap;

import org.bukkit.command.CommandSender;

public class DataManager
{
	private final HashMap<String, StorageData> storages = new HashMap<String, StorageData>();
	
	public synchronized StorageData getPlayerStorage(CommandSender sender)
	{
		StorageData storage = storages.get(sender.getName());
		if (storage == null)
		{
			storage = new StorageData();
			storages.put(sender.getName(), storage);
		}
		return storage;
	}
}
