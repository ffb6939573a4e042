// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection: a tree of maps read by
// dotted paths ("a.b.c"); the empty path is the section itself.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {
	protected final Map<String, Object> map;

	protected ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * The deep flag is ignored and only top-level keys come back; Bukkit with deep true also lists
	 * nested paths.
	 */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<String>(map.keySet());
	}

	/**
	 * The empty path returns the raw backing map here, whereas Bukkit returns the section object
	 * itself.
	 */
	public Object get(String path) {
		Object current = map;
		if (path.isEmpty())
			return current;
		for (String key : path.split("\\.")) {
			if (!(current instanceof Map))
				return null;
			current = ((Map<?, ?>) current).get(key);
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = map;
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = section.get(keys[i]);
			if (!(child instanceof Map)) {
				if (value == null)
					return;
				child = new LinkedHashMap<String, Object>();
				section.put(keys[i], child);
			}
			section = (Map<String, Object>) child;
		}
		if (value == null)
			section.remove(keys[keys.length - 1]);
		else
			section.put(keys[keys.length - 1], value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public boolean isSet(String path) {
		return contains(path);
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof Map;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		return isConfigurationSection(path) ? new ConfigurationSection((Map<String, Object>) get(path)) : null;
	}

	public boolean isBoolean(String path) {
		return get(path) instanceof Boolean;
	}

	public boolean getBoolean(String path) {
		return isBoolean(path) && (Boolean) get(path);
	}

	public boolean isDouble(String path) {
		return get(path) instanceof Double;
	}

	public double getDouble(String path) {
		return get(path) instanceof Number ? ((Number) get(path)).doubleValue() : 0;
	}

	public boolean isInt(String path) {
		return get(path) instanceof Integer;
	}

	public int getInt(String path) {
		return get(path) instanceof Number ? ((Number) get(path)).intValue() : 0;
	}

	public boolean isLong(String path) {
		return get(path) instanceof Long;
	}

	public long getLong(String path) {
		return get(path) instanceof Number ? ((Number) get(path)).longValue() : 0;
	}

	public boolean isString(String path) {
		return get(path) instanceof String;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean isList(String path) {
		return get(path) instanceof List;
	}

	public List<?> getList(String path) {
		return isList(path) ? (List<?>) get(path) : null;
	}

	public boolean isItemStack(String path) {
		return get(path) instanceof ItemStack;
	}

	public ItemStack getItemStack(String path) {
		return isItemStack(path) ? (ItemStack) get(path) : null;
	}

	public boolean isOfflinePlayer(String path) {
		return get(path) instanceof OfflinePlayer;
	}

	public OfflinePlayer getOfflinePlayer(String path) {
		return isOfflinePlayer(path) ? (OfflinePlayer) get(path) : null;
	}

	public boolean isVector(String path) {
		return false; // this stand-in reads no vector type from YAML
	}
}
