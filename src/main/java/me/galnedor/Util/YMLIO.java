/*
 * Wraps one YAML file: it is loaded if it exists, and written only after a set call or when
 * forced. get returns the stored value when it fits the default's class and otherwise writes the
 * default back, so reading a setting also fills it in when missing.
 */
package me.galnedor.Util;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class YMLIO
{
	private final File file;
	private final YamlConfiguration config = new YamlConfiguration();
	private boolean changed = false;
	private boolean forceSave = false;
	
	public YMLIO(File file) throws IOException, InvalidConfigurationException
	{
		this.file = file;
		if (file.exists())
			config.load(file);
	}
	
	public boolean contains(String path)
	{
		return config.contains(path);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(String path, T def)
	{
		Object value = config.get(path);
		// A null default accepts any stored value. A stored Integer read with a Long default
		// counts as a mismatch and is overwritten.
		if (value != null && (def == null || def.getClass().isInstance(value)))
			return (T) value;
		set(path, def);
		return def;
	}
	
	public YamlConfiguration getFileConfiguration()
	{
		return config;
	}
	
	/**
	 * Rebuilds a dotted path using each key's stored case: "Players.bob" becomes "players.Bob"
	 * when those keys exist. Unknown keys keep the given case, and with several case-insensitive
	 * matches the last one wins.
	 */
	public String getPath(String node)
	{
		String path = "";
		String[] keys = node.split("\\.");
		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i];
			ConfigurationSection section = config.getConfigurationSection(path);
			if (section != null)
				for (String stored : section.getKeys(false))
					if (stored.equalsIgnoreCase(key))
						key = stored;
			path = path.isEmpty() ? key : path + "." + key;
		}
		return path;
	}
	
	public void set(String path, Object value)
	{
		config.set(path, value);
		changed = true;
	}
	
	public void setForceSave(boolean forceSave)
	{
		this.forceSave = forceSave;
	}
	
	public void save()
	{
		if (!changed && !forceSave)
			return;
		try
		{
			config.save(file);
			changed = false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
