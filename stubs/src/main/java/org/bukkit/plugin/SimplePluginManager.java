// Stand-in for Bukkit's org.bukkit.plugin.SimplePluginManager: loads plug-in jars, enables and disables
// them, registers their commands and hands events to their listeners. SMP reaches the fields
// "plugins", "lookupNames" and "commandMap" by reflection to unload a plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public final class SimplePluginManager implements PluginManager {
	private static final Logger log = Logger.getLogger("Minecraft");
	private final Server server;
	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private final Map<String, Plugin> lookupNames = new HashMap<String, Plugin>();
	private final SimpleCommandMap commandMap;
	private final List<Handler> handlers = new ArrayList<Handler>();

	private static class Handler {
		final Plugin plugin;
		final Listener listener;
		final Method method;

		Handler(Plugin plugin, Listener listener, Method method) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
		}
	}

	public SimplePluginManager(Server server, SimpleCommandMap commandMap) {
		this.server = server;
		this.commandMap = commandMap;
	}

	public static PluginDescriptionFile describe(File file) throws InvalidPluginException, InvalidDescriptionException {
		try (JarFile jar = new JarFile(file)) {
			ZipEntry entry = jar.getEntry("plugin.yml");
			if (entry == null)
				throw new InvalidDescriptionException("Jar does not contain plugin.yml");
			return new PluginDescriptionFile(jar.getInputStream(entry));
		} catch (IOException e) {
			throw new InvalidPluginException(e.toString());
		}
	}

	public synchronized Plugin getPlugin(String name) {
		return lookupNames.get(name);
	}

	public synchronized Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[plugins.size()]);
	}

	public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException, UnknownDependencyException {
		PluginDescriptionFile description = describe(file);
		List<String> missing = new ArrayList<String>();
		for (String depend : description.getDepend())
			if (getPlugin(depend) == null)
				missing.add(depend);
		if (!missing.isEmpty())
			throw new UnknownDependencyException("Missing " + missing);
		log.info("[" + description.getName() + "] Loading " + description.getFullName());
		JavaPlugin plugin = PluginClassLoader.load(server, file, description);
		synchronized (this) {
			plugins.add(plugin);
			lookupNames.put(description.getName(), plugin);
		}
		return plugin;
	}

	public void enablePlugin(Plugin plugin) {
		if (plugin.isEnabled())
			return;
		log.info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
		commandMap.registerAll(plugin);
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
		}
	}

	/**
	 * Bukkit's disable also unregisters the plug-in's services, which this one doesn't.
	 */
	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled())
			return;
		log.info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
		try {
			((JavaPlugin) plugin).setEnabled(false);
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
		}
		server.getScheduler().cancelTasks(plugin);
		synchronized (handlers) {
			for (Iterator<Handler> it = handlers.iterator(); it.hasNext();)
				if (it.next().plugin == plugin)
					it.remove();
		}
	}

	/**
	 * Handlers keep registration order and EventPriority is never read; Bukkit runs each event's
	 * handlers by priority, LOWEST first and MONITOR last.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1)
				synchronized (handlers) {
					handlers.add(new Handler(plugin, listener, method));
				}
	}

	public void callEvent(Event event) {
		List<Handler> current;
		synchronized (handlers) {
			current = new ArrayList<Handler>(handlers);
		}
		for (Handler handler : current) {
			if (!handler.method.getParameterTypes()[0].isInstance(event) || (event instanceof Cancellable
					&& ((Cancellable) event).isCancelled() && handler.method.getAnnotation(EventHandler.class).ignoreCancelled()))
				continue;
			try {
				handler.method.invoke(handler.listener, event);
			} catch (Exception e) {
				log.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
						+ handler.plugin.getDescription().getFullName(), e.getCause() == null ? e : e.getCause());
			}
		}
	}
}
