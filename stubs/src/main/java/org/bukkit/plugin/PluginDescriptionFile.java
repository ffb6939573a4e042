// Stand-in for Bukkit's org.bukkit.plugin.PluginDescriptionFile: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name;
	private final String main;
	private final String version;
	private final List<String> depend;
	private final List<String> softDepend;
	private final Map<String, Map<String, Object>> commands;

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
		Object data;
		try {
			data = new Yaml().load(stream);
		} catch (RuntimeException e) {
			throw new InvalidDescriptionException("Invalid plugin.yml: " + e.getMessage());
		}
		if (!(data instanceof Map) || ((Map<?, ?>) data).get("name") == null || ((Map<?, ?>) data).get("main") == null)
			throw new InvalidDescriptionException("plugin.yml needs a name and a main class.");
		Map<String, Object> map = (Map<String, Object>) data;
		name = map.get("name").toString();
		main = map.get("main").toString();
		// A missing version becomes the text "null" here; Bukkit rejects such a plugin.yml with
		// InvalidDescriptionException.
		version = String.valueOf(map.get("version"));
		depend = names(map.get("depend"));
		softDepend = names(map.get("softdepend"));
		commands = map.get("commands") instanceof Map ? (Map<String, Map<String, Object>>) map.get("commands")
				: Collections.<String, Map<String, Object>>emptyMap();
	}

	private static List<String> names(Object value) {
		List<String> names = new ArrayList<String>();
		if (value instanceof List)
			for (Object name : (List<?>) value)
				names.add(name.toString());
		return names;
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

	public String getVersion() {
		return version;
	}

	public String getFullName() {
		return name + " v" + version;
	}

	public List<String> getDepend() {
		return depend;
	}

	public List<String> getSoftDepend() {
		return softDepend;
	}

	public Map<String, Map<String, Object>> getCommands() {
		return commands;
	}
}
