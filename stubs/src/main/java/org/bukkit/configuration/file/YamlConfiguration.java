// Stand-in for Bukkit's org.bukkit.configuration.file.YamlConfiguration: reads and writes YAML
// files through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {
	public YamlConfiguration() {
		super(new LinkedHashMap<String, Object>());
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
		}
		return config;
	}

	public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
		Object data;
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			data = new Yaml().load(reader);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
		if (data != null && !(data instanceof Map))
			throw new InvalidConfigurationException("Top level is not a map.");
		map.clear();
		if (data != null)
			map.putAll(withStringKeys((Map<?, ?>) data));
	}

	/**
	 * Nested maps stay plain LinkedHashMaps with keys passed through String.valueOf, whereas
	 * Bukkit turns each one into a ConfigurationSection.
	 */
	private static Map<String, Object> withStringKeys(Map<?, ?> data) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : data.entrySet())
			out.put(String.valueOf(entry.getKey()),
					entry.getValue() instanceof Map ? withStringKeys((Map<?, ?>) entry.getValue()) : entry.getValue());
		return out;
	}

	public void save(File file) throws IOException {
		if (file.getAbsoluteFile().getParentFile() != null)
			file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			// An empty configuration is written as "{}" and no header is ever written, whereas
			// Bukkit writes an empty file in that case.
			new Yaml(options).dump(map, writer);
		}
	}
}
