// Stand-in for Bukkit's plug-in class loader: loads a plug-in's jar, and finds classes of the other
// loaded plug-ins too, so that one plug-in can use another's classes.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
	/**
	 * Loaders are only ever added to this list, so a disabled plug-in's classes stay findable;
	 * Bukkit drops a plug-in's class loader when it is disabled.
	 */
	private static final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<PluginClassLoader>();

	private PluginClassLoader(URL jar) {
		super(new URL[] { jar }, PluginClassLoader.class.getClassLoader());
	}

	public static JavaPlugin load(Server server, File file, PluginDescriptionFile description) throws InvalidPluginException {
		try {
			PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL());
			Class<?> main = Class.forName(description.getMain(), true, loader);
			if (!JavaPlugin.class.isAssignableFrom(main))
				throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin");
			loaders.add(loader);
			JavaPlugin plugin = (JavaPlugin) main.newInstance();
			plugin.init(server, file, description);
			return plugin;
		} catch (MalformedURLException | ReflectiveOperationException | LinkageError e) {
			throw new InvalidPluginException(e.toString());
		}
	}

	private synchronized Class<?> findOwnClass(String name) {
		Class<?> found = findLoadedClass(name);
		try {
			return found != null ? found : super.findClass(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		Class<?> found = findOwnClass(name);
		for (PluginClassLoader other : loaders)
			if (found == null && other != this)
				found = other.findOwnClass(name);
		if (found == null)
			throw new ClassNotFoundException(name);
		return found;
	}
}
