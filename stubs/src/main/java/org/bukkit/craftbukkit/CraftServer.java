// The stand-in server (a plain stand-in for CraftBukkit, not a Minecraft server): started in a server
// folder, it loads and enables plugins/*.jar, then reads its console from standard input:
//   stop              disable every plug-in and exit
//   join NAME [op]    bring a player online
//   quit NAME         take a player offline
//   as NAME TEXT      the player chats TEXT (on the chat thread), or runs it as a command when it starts with "/"
//   anything else     a console command ("/" optional)
// Console lines and plug-ins' sync tasks run one at a time on the main thread.
// Messages are printed to standard output without colours, a player's prefixed with "NAME> ".
// A player's permissions are its op flag. There is no world and no network.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class CraftServer implements Server {
	private static final Logger log = Logger.getLogger("Minecraft");
	private final SimpleCommandMap commandMap = new SimpleCommandMap();
	private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final CommandSender console = new Sender("CONSOLE", true, "");
	private final ExecutorService chatThread = Executors.newSingleThreadExecutor();

	private static class Sender implements CommandSender {
		private final String name;
		private final boolean op;
		private final String prefix;

		Sender(String name, boolean op, String prefix) {
			this.name = name;
			this.op = op;
			this.prefix = prefix;
		}

		public void sendMessage(String message) {
			System.out.println(prefix + ChatColor.stripColor(message));
		}

		public String getName() {
			return name;
		}

		public boolean isOp() {
			return op;
		}

		public boolean hasPermission(String node) {
			return op;
		}
	}

	private static class CraftPlayer extends Sender implements Player {
		CraftPlayer(String name, boolean op) {
			super(name, op, name + "> ");
		}
	}

	public static void main(String[] args) throws Exception {
		log.setUseParentHandlers(false);
		log.addHandler(new Handler() {
			public void publish(LogRecord record) {
				StringWriter text = new StringWriter();
				text.append("[" + record.getLevel() + "] " + record.getMessage());
				if (record.getThrown() != null)
					record.getThrown().printStackTrace(new PrintWriter(text.append('\n')));
				System.out.println(text.toString().trim());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		if (!new File("bukkit.yml").exists())
			try (FileWriter writer = new FileWriter("bukkit.yml")) {
				writer.write("settings:\n  update-folder: update\n");
			}
		new File("plugins").mkdirs();
		final CraftServer server = new CraftServer();
		Bukkit.setServer(server);
		server.loadPlugins();
		for (Plugin plugin : server.pluginManager.getPlugins())
			server.pluginManager.enablePlugin(plugin);
		log.info("Done. Type \"stop\" to stop the server.");
		final Runnable stop = new Runnable() {
			public void run() {
			}
		};
		Thread reader = new Thread("Console reader") {
			public void run() {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				try {
					for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
						final String command = line.trim();
						server.scheduler.scheduleSyncDelayedTask(null, new Runnable() {
							public void run() {
								try {
									server.console(command);
								} catch (Throwable t) {
									log.log(Level.SEVERE, "Unhandled exception executing '" + command + "'", t);
								}
							}
						});
					}
				} catch (IOException e) {
				}
				server.scheduler.scheduleSyncDelayedTask(null, stop);
			}
		};
		reader.setDaemon(true);
		reader.start();
		for (Runnable task; (task = server.scheduler.nextSyncTask()) != stop;)
			try {
				task.run();
			} catch (Throwable t) {
				log.log(Level.SEVERE, "Sync task generated an exception", t);
			}
		List<Plugin> plugins = Arrays.asList(server.pluginManager.getPlugins());
		for (int i = plugins.size() - 1; i >= 0; i--)
			server.pluginManager.disablePlugin(plugins.get(i));
		log.info("Server stopped.");
		System.exit(0);
	}

	private void loadPlugins() {
		File[] files = new File("plugins").listFiles();
		Arrays.sort(files);
		Map<File, PluginDescriptionFile> pending = new LinkedHashMap<File, PluginDescriptionFile>();
		for (File file : files)
			if (file.getName().toLowerCase().endsWith(".jar"))
				try {
					pending.put(file, SimplePluginManager.describe(file));
				} catch (Exception e) {
					log.log(Level.SEVERE, "Could not load '" + file.getPath() + "'", e);
				}
		// When every pending jar names another pending one as depend or softdepend, as in a cycle,
		// the first pending jar is loaded anyway; Bukkit instead ignores soft dependencies first
		// and refuses jars left in a hard cycle.
		while (!pending.isEmpty()) {
			File next = pending.keySet().iterator().next();
			for (Map.Entry<File, PluginDescriptionFile> entry : pending.entrySet())
				if (!waitsFor(entry.getValue(), pending)) {
					next = entry.getKey();
					break;
				}
			pending.remove(next);
			try {
				pluginManager.loadPlugin(next);
			} catch (Exception e) {
				log.log(Level.SEVERE, "Could not load '" + next.getPath() + "'", e);
			}
		}
	}

	private static boolean waitsFor(PluginDescriptionFile description, Map<File, PluginDescriptionFile> pending) {
		for (PluginDescriptionFile other : pending.values())
			if (description.getDepend().contains(other.getName()) || description.getSoftDepend().contains(other.getName()))
				return true;
		return false;
	}

	private void console(String line) {
		String[] parts = line.split(" ", 3);
		if (line.isEmpty())
			return;
		if (parts[0].equals("join") && parts.length >= 2) {
			Player player = new CraftPlayer(parts[1], parts.length > 2 && parts[2].equals("op"));
			synchronized (players) {
				players.put(parts[1], player);
			}
			log.info(parts[1] + " joined the game.");
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (parts[0].equals("quit") && parts.length == 2) {
			synchronized (players) {
				players.remove(parts[1]);
			}
			log.info(parts[1] + " left the game.");
		} else if (parts[0].equals("as") && parts.length == 3) {
			Player player = getPlayer(parts[1]);
			if (player == null) {
				console.sendMessage(parts[1] + " is not online.");
			} else if (parts[2].startsWith("/")) {
				dispatchCommand(player, parts[2].substring(1));
			} else {
				final AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, parts[2]);
				chatThread.execute(new Runnable() {
					public void run() {
						pluginManager.callEvent(chat);
						if (!chat.isCancelled())
							broadcastMessage("<" + chat.getPlayer().getName() + "> " + chat.getMessage());
					}
				});
			}
		} else {
			dispatchCommand(console, line.startsWith("/") ? line.substring(1) : line);
		}
	}

	public Player[] getOnlinePlayers() {
		synchronized (players) {
			return players.values().toArray(new Player[players.size()]);
		}
	}

	/**
	 * This is an exact, case-sensitive lookup, whereas Bukkit's getPlayer also accepts a
	 * case-insensitive prefix of an online name, so "car" would find Carl.
	 */
	public Player getPlayer(String name) {
		synchronized (players) {
			return players.get(name);
		}
	}

	/**
	 * Sends to every online player and the console with no permission check, whereas Bukkit's
	 * broadcastMessage reaches only holders of bukkit.broadcast.user.
	 */
	public int broadcastMessage(String message) {
		Player[] online = getOnlinePlayers();
		for (Player player : online)
			player.sendMessage(message);
		console.sendMessage(message);
		return online.length;
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		if (commandMap.dispatch(sender, commandLine))
			return true;
		sender.sendMessage("Unknown command. Type \"help\" for help.");
		return false;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public SimplePluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/**
	 * A fixed string here, whereas a real server reports the Bukkit build it runs on.
	 */
	public String getBukkitVersion() {
		return "1.7.10-R0.1-standin";
	}
}
