/*
 * Handles the server-manager command's plugin subcommands: list, enable, disable, reload,
 * load/install/update, unload and uninstall. processCommand dispatches on the first argument and
 * passes the work to the plugin's PluginUtil helper, reporting each PluginReturnCode to the sender
 * as coloured chat text. Installs and updates take a local jar name or a URL, download it
 * synchronously or asynchronously through Downloader, and then load it unless the Bukkit update
 * folder is used. Destructive actions ask for a "force" or "mark" argument first, and "mark"
 * queues the work in ActionQueue instead of doing it now. The static plugin, action and
 * updateFolder fields are shared by every call and by DLListener.
 */
package me.galnedor.SMP;

import java.io.File;
import java.net.URL;

import me.galnedor.Util.DownloadListener;
import me.galnedor.Util.DownloadReturnCode;
import me.galnedor.Util.Downloader;
import me.galnedor.Util.PluginReturnCode;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class PluginManager {
	/**
	 * Download callback for asynchronous installs and updates; on success it either reports a
	 * staged update or loads the new jar, repeating the synchronous load path's checks and error
	 * codes.
	 */
	private static class DLListener implements DownloadListener {
		/**
		 * Copies the shared static action when the listener is constructed, so a later command
		 * that changes PluginManager.action does not alter the wording for a download already in
		 * flight.
		 */
		private final String action = PluginManager.action;

		@Override
		public void onDownloadFailed(CommandSender sender, String folder, String url, String filename, Exception e) {
			sender.sendMessage(ChatColor.AQUA + "Failed to download \"" + ChatColor.YELLOW + filename + ChatColor.AQUA + "\".");
		}

		@Override
		public void onDownloadSuccess(CommandSender sender, String folder, String url, String filename) {
			// The jar is looked up under the same folder and file name the download was given, so
			// a missing file here means the download reported success without producing it.
			File file = new File(folder, filename);
			if (!file.exists()) {
				sender.sendMessage(ChatColor.AQUA + "\"" + ChatColor.YELLOW + file.getName() + ChatColor.AQUA + "\" not existed.");
				return;
			}
			PluginDescriptionFile pdf = plugin.getPluginUtil()
					.getPDFFromFile(file);
			if (pdf != null) {
				// An update written into the Bukkit update folder is not loaded now; the sender is
				// told to reload the server so the server picks up the new jar.
				if (plugin.useBukkitUpdate && action.equalsIgnoreCase("updated")) {
					sender.sendMessage(ChatColor.AQUA + "\"" + ChatColor.YELLOW
							+ pdf.getName() + ChatColor.AQUA + "\" successfully downloaded.");
					String action = "installation";
					if (this.action.equalsIgnoreCase("updated"))
						action = "update";
					sender.sendMessage(ChatColor.AQUA
							+ "Reload server to complete the " + action + ".");
				} else {
					// A plugin whose description name is already loaded is not loaded twice; the
					// new file stays on disk.
					if (plugin.getPluginUtil().checkPlugin(pdf.getName())) {
						sender.sendMessage(ChatColor.AQUA + "\"" + ChatColor.YELLOW + pdf.getName()
								+ ChatColor.AQUA + "\" already loaded.");
						return;
					}
					if (plugin.getPluginUtil().loadPlugin(file)) {
						// Enabling after loading happens only when enableOnLoad is set, and its
						// return code is not reported.
						if (plugin.enableOnLoad)
							plugin.getPluginUtil().enablePlugin(pdf.getName());
						sender.sendMessage(ChatColor.AQUA + "\"" + ChatColor.YELLOW + pdf.getName()
								+ ChatColor.AQUA + "\" successfully "
								+ action + ".");
					} else {
						sender.sendMessage(ChatColor.AQUA + "Error while loading \""
								+ ChatColor.YELLOW + file.getName() + ChatColor.AQUA
								+ "\" [ErrorCode:1].");
					}
				}
			} else {
				sender.sendMessage(ChatColor.AQUA + "Error while loading \""
						+ ChatColor.YELLOW + file.getName() + ChatColor.AQUA
						+ "\" [ErrorCode:2].");
			}
		}
	}

	/**
	 * Owning plugin instance; it must be assigned before processCommand or any DLListener callback
	 * runs, because nearly every branch reads its settings and PluginUtil through it.
	 */
	public static SMP plugin;
	/**
	 * Past-tense verb shared across commands ("loaded", "installed" or "updated"); it is set by
	 * the load branch and read later for messages and to choose the update-folder path.
	 */
	private static String action = "loaded";
	/**
	 * Read once at class initialisation from bukkit.yml in the working directory; it names the
	 * subfolder of plugins into which staged updates are downloaded.
	 */
	private static String updateFolder = YamlConfiguration.loadConfiguration(
			new File("bukkit.yml")).getString("settings.update-folder");

	/**
	 * Always returns true, so the server never shows its own usage text; every failure is reported
	 * through sender messages instead.
	 */
	public static boolean processCommand(CommandSender sender,
			String commandLabel, String[] args) {
		// First-argument subcommands that are not matched here fall through to the two-argument
		// checks below and finally to the "Command not available" reply.
		if (args.length >= 1) {
			if (args[0].equalsIgnoreCase("list")
					|| args[0].equalsIgnoreCase("ls")) {
				plugin.getPluginUtil().printAllPlugin(sender);
				return true;
			}
			if (args[0].equalsIgnoreCase("enable")
					|| args[0].equalsIgnoreCase("run")) {
				if (args.length < 2) {
					// Enable all
					String success = " successfully";
					// Only disabled plugins are passed to enablePlugin. Any failure clears
					// success, so one error turns the summary from "All plugins successfully
					// enabled." into "All plugins enabled."
					for (Plugin pl : plugin.getServer().getPluginManager()
							.getPlugins()) {
						if (!pl.isEnabled()) {
							PluginReturnCode prc = plugin.getPluginUtil()
									.enablePlugin(pl.getName());
							if (prc == PluginReturnCode.Plugin_Already_Done) {
								success = "";
								sender.sendMessage(ChatColor.AQUA + "\""
										+ ChatColor.YELLOW + pl.getName()
										+ ChatColor.AQUA
										+ "\" already enabled.");
							} else if (prc == PluginReturnCode.Plugin_Not_Found) {
								success = "";
								sender.sendMessage(ChatColor.AQUA + "\""
										+ ChatColor.YELLOW + pl.getName()
										+ ChatColor.AQUA + "\" not found.");
							} else if (prc == PluginReturnCode.Plugin_Error) {
								success = "";
								sender.sendMessage(ChatColor.AQUA
										+ "Error while enabling \""
										+ ChatColor.YELLOW + pl.getName()
										+ ChatColor.AQUA + "\".");
							}
						}
					}
					sender.sendMessage(ChatColor.GREEN + "All plugins"
							+ success + " enabled.");
					return true;
				}
				// A single named plugin; every code other than the three checked ones is reported
				// as an enabling error.
				PluginReturnCode prc = plugin.getPluginUtil().enablePlugin(
						args[1]);
				if (prc == PluginReturnCode.Plugin_Already_Done)
					sender.sendMessage(ChatColor.YELLOW
							+ "Plugin already enabled.");
				else if (prc == PluginReturnCode.Plugin_Not_Found)
					sender.sendMessage(ChatColor.YELLOW + "Plugin not found.");
				else if (prc == PluginReturnCode.Plugin_Success)
					sender.sendMessage(ChatColor.GREEN
							+ "Plugin successfully enabled.");
				else
					sender.sendMessage(ChatColor.AQUA
							+ "Error while enabling \"" + ChatColor.YELLOW
							+ args[1] + ChatColor.AQUA + "\".");
				return true;
			}
			if (args[0].equalsIgnoreCase("disable")) {
				if (args.length < 2) {
					// Disable all
					String success = " successfully";
					for (Plugin pl : plugin.getServer().getPluginManager()
							.getPlugins()) {
						// The manager itself is skipped by a case-insensitive name match, so
						// disable-all never switches off the plugin that runs these commands.
						if ((pl.isEnabled())
								&& (!pl.getName().equalsIgnoreCase(
										plugin.getDescription().getName()))) {
							PluginReturnCode prc = plugin.getPluginUtil()
									.disablePlugin(pl.getName());
							if (prc == PluginReturnCode.Plugin_Already_Done) {
								success = "";
								sender.sendMessage(ChatColor.AQUA + "\""
										+ ChatColor.YELLOW + pl.getName()
										+ ChatColor.AQUA
										+ "\" already disabled.");
							} else if (prc == PluginReturnCode.Plugin_Not_Found) {
								success = "";
								sender.sendMessage(ChatColor.AQUA + "\""
										+ ChatColor.YELLOW + pl.getName()
										+ ChatColor.AQUA + "\" not found.");
							} else if (prc == PluginReturnCode.Plugin_Error) {
								success = "";
								sender.sendMessage(ChatColor.AQUA
										+ "Error while disabling \""
										+ ChatColor.YELLOW + pl.getName()
										+ ChatColor.AQUA + "\".");
							}
						}
					}
					sender.sendMessage(ChatColor.GREEN + "All plugins"
							+ success + " disabled.");
					return true;
				}
				// Disabling the manager itself needs a third argument "force" or "f"; without it
				// the sender gets a confirmation prompt, and the suggested command has a leading
				// slash only for players, since console input has none.
				if (args[1].equalsIgnoreCase(plugin.getDescription().getName())) {
					String slash = "";
					if (sender instanceof Player)
						slash = "/";
					if ((args.length < 3)
							|| (!(args[2].equalsIgnoreCase("force") || args[2]
									.equalsIgnoreCase("f")))) {
						sender.sendMessage(ChatColor.YELLOW
								+ "Are you sure you want to disable "
								+ plugin.getDescription().getName() + "?");
						sender.sendMessage(ChatColor.YELLOW
								+ "Please note that you will not be able to enable this plugin until server reload.");
						sender.sendMessage(ChatColor.AQUA + "Type \""
								+ ChatColor.YELLOW + slash + commandLabel + " "
								+ args[0] + " " + args[1] + " force"
								+ ChatColor.AQUA + "\" to disable.");
						return true;
					}
				}
				PluginReturnCode prc = plugin.getPluginUtil().disablePlugin(
						args[1]);
				if (prc == PluginReturnCode.Plugin_Already_Done)
					sender.sendMessage(ChatColor.YELLOW
							+ "Plugin already disabled.");
				else if (prc == PluginReturnCode.Plugin_Not_Found)
					sender.sendMessage(ChatColor.YELLOW + "Plugin not found.");
				else if (prc == PluginReturnCode.Plugin_Success)
					sender.sendMessage(ChatColor.GREEN
							+ "Plugin successfully disabled.");
				else
					sender.sendMessage(ChatColor.AQUA
							+ "Error while disabling \"" + ChatColor.YELLOW
							+ args[1] + ChatColor.AQUA + "\".");
				return true;
			}
			if (args[0].equalsIgnoreCase("reload")
					|| args[0].equalsIgnoreCase("restart")) {
				if (args.length < 2) {
					// Reload all
					String success = " successfully";
					// Unlike disable-all, no plugin is skipped here, and each one goes through
					// restartPlugin whether or not it is enabled.
					for (Plugin pl : plugin.getServer().getPluginManager()
							.getPlugins()) {
						PluginReturnCode prc = plugin.getPluginUtil()
								.restartPlugin(pl.getName());
						if (prc == PluginReturnCode.Plugin_Not_Found) {
							success = "";
							sender.sendMessage(ChatColor.AQUA + "\""
									+ ChatColor.YELLOW + pl.getName()
									+ ChatColor.AQUA + "\" not found.");
						} else if (prc == PluginReturnCode.Plugin_Error) {
							success = "";
							sender.sendMessage(ChatColor.AQUA
									+ "Error while reloading \""
									+ ChatColor.YELLOW + pl.getName()
									+ ChatColor.AQUA + "\".");
						}
					}
					sender.sendMessage(ChatColor.GREEN + "All plugins"
							+ success + " reloaded.");
					return true;
				}
				PluginReturnCode prc = plugin.getPluginUtil().restartPlugin(
						args[1]);
				// Plugin_Already_Done has no message of its own here, so it is reported as a
				// reloading error.
				if (prc == PluginReturnCode.Plugin_Not_Found)
					sender.sendMessage(ChatColor.YELLOW + "Plugin not found.");
				else if (prc == PluginReturnCode.Plugin_Success)
					sender.sendMessage(ChatColor.GREEN
							+ "Plugin successfully reloaded.");
				else
					sender.sendMessage(ChatColor.AQUA
							+ "Error while reloading \"" + ChatColor.YELLOW
							+ args[1] + ChatColor.AQUA + "\".");
				return true;
			}
			if (args[0].equalsIgnoreCase("load")
					|| args[0].equalsIgnoreCase("install")
					|| args[0].equalsIgnoreCase("update")) {
				if (args.length >= 2) {
					// Reset at the start of each load so a plain local file reports "loaded"
					// rather than the verb left by an earlier command.
					action = "loaded";
					// args[1] is first tried as a file name inside plugins; only when no such file
					// exists is it treated as a URL.
					File file = new File("plugins", args[1]);
					if (!file.exists()) {
						String filename = "";
						try {
							// The local name is the last path segment of the URL, so a URL whose
							// path is /files/Foo.jar gives Foo.jar. A malformed URL throws here
							// and ends the command.
							filename = new File(new URL(args[1]).getFile()).getName();
						} catch (Exception e) {
							sender.sendMessage(ChatColor.YELLOW
									+ "Invalid file name or url.");
							return true;
						}
						file = new File("plugins", filename);
						// A jar with the URL's file name already present means this is an update
						// rather than a fresh install.
						if (file.exists()) {
							action = "updated";
							String slash = "";
							if (sender instanceof Player)
								slash = "/";
							// An update needs "force"/"f" to proceed now or "mark"/"m" to defer;
							// any other third argument, or none, only prints the prompt.
							if ((args.length < 3)
									|| (!(args[2].equalsIgnoreCase("force") || args[2]
											.equalsIgnoreCase("f") || args[2].equalsIgnoreCase("mark") || args[2]
											.equalsIgnoreCase("m")))) {
								sender.sendMessage(ChatColor.YELLOW
										+ "Plugin already installed."
										+ " Do you want to update it?");
								sender.sendMessage(ChatColor.YELLOW
										+ "Please note that you will not be able to use plugin until updated.");
								sender.sendMessage(ChatColor.AQUA + "Type \""
										+ ChatColor.YELLOW + slash + commandLabel
										+ " " + args[0] + " " + args[1]
										+ " force" + ChatColor.AQUA
										+ "\" to update.");
								sender.sendMessage(ChatColor.AQUA + "Type \""
										+ ChatColor.YELLOW + slash + commandLabel
										+ " " + args[0] + " " + args[1]
										+ " mark" + ChatColor.AQUA
										+ "\" to mark as update.");
								return true;
							} else {
								if ((args[2].equalsIgnoreCase("mark") || args[2]
										.equalsIgnoreCase("m"))) {
									// Marking queues an UPDATE_PLUGIN operation keyed by the file
									// name, carrying the URL and file name, and downloads nothing
									// now.
									ActionQueue.addOperation(new ActionOperation(
											filename, Action.UPDATE_PLUGIN,
											args[1], filename));
									sender.sendMessage(ChatColor.GREEN
											+ "Plugin successfully mark as update.");
									return true;
								}
							}
							sender.sendMessage(ChatColor.GREEN
									+ "Plugin already installed."
									+ " Updating plugin...");
							// Without the Bukkit update folder the new jar overwrites the old one,
							// so any loaded plugin whose jar name matches (case-insensitively) is
							// disabled, unloaded and checked for write access first. Error codes:
							// 1 disable failed, 2 unload failed, 3 jar not writable, 4 a plugin's
							// jar could not be found.
							if (!plugin.useBukkitUpdate) {
								for (Plugin pl : plugin.getServer()
										.getPluginManager().getPlugins()) {
									File jar = plugin.getPluginUtil()
											.getJarFile(pl.getName());
									// This check runs for every loaded plugin before the name
									// comparison, so a missing jar for any of them stops the
									// update.
									if (jar == null) {
										sender.sendMessage(ChatColor.AQUA
												+ "Error while updating \""
												+ ChatColor.YELLOW
												+ pl.getName() + ChatColor.AQUA
												+ "\" [ErrorCode:4].");
										return true;
									}
									if (jar.getName().equalsIgnoreCase(
											file.getName())) {
										if (pl.isEnabled()
												&& plugin
														.getPluginUtil()
														.disablePlugin(
																pl.getName()) != PluginReturnCode.Plugin_Success) {
											sender.sendMessage(ChatColor.AQUA
													+ "Error while updating \""
													+ ChatColor.YELLOW
													+ pl.getName()
													+ ChatColor.AQUA
													+ "\" [ErrorCode:1].");
											return true;
										}
										if (plugin.getPluginUtil().unloadPlugin(
												pl.getName()) != PluginReturnCode.Plugin_Success) {
											sender.sendMessage(ChatColor.AQUA
													+ "Error while updating \""
													+ ChatColor.YELLOW
													+ pl.getName()
													+ ChatColor.AQUA
													+ "\" [ErrorCode:2].");
											return true;
										}
										if (!jar.canWrite()) {
											sender.sendMessage(ChatColor.AQUA
													+ "Error while updating \""
													+ ChatColor.YELLOW
													+ pl.getName()
													+ ChatColor.AQUA
													+ "\" [ErrorCode:3].");
											return true;
										}
									}
								}
							}
						} else {
							// No jar with this name exists, so this is a fresh install and the
							// later messages say "installed".
							action = "installed";
							sender.sendMessage(ChatColor.GREEN
									+ "Installing plugin...");
						}
						// The asynchronous path returns at once; DLListener reports the result and
						// does any loading. Updates go to plugins/updateFolder when
						// useBukkitUpdate is set, everything else straight into plugins.
						if (plugin.useASyncDL) {
							if (plugin.useBukkitUpdate && action.equalsIgnoreCase("updated"))
								Downloader.ASyncDownload(plugin, sender,"plugins" + File.separatorChar
										+ updateFolder, args[1], filename, new DLListener());
							else
								Downloader.ASyncDownload(plugin, sender, "plugins", args[1],
									filename, new DLListener());
							return true;
						} else {
							// Synchronous staged update: the jar lands in the update folder and is
							// only described, not loaded; the reply falls back to the file name
							// when no plugin description can be read from it.
							if (plugin.useBukkitUpdate && action.equalsIgnoreCase("updated")) {
								DownloadReturnCode drc =
										Downloader.Download("plugins" + File.separatorChar
										+ updateFolder, args[1], filename);
								if (drc != DownloadReturnCode.Download_Success) {
									sender.sendMessage(ChatColor.AQUA
											+ "Error while downloading \"" + ChatColor.YELLOW + args[1]
											+ ChatColor.AQUA + "\".");
								} else {
									PluginDescriptionFile pdf = plugin.getPluginUtil()
											.getPDFFromFile(new File("plugins" + File.separatorChar
											+ updateFolder, filename));
									if (pdf != null) {
										sender.sendMessage(ChatColor.AQUA
												+ "\"" + ChatColor.YELLOW + pdf.getName()
												+ ChatColor.AQUA
												+ "\" successfully downloaded.");
									} else {
										sender.sendMessage(ChatColor.AQUA
												+ "\"" + ChatColor.YELLOW + filename
												+ ChatColor.AQUA
												+ "\" successfully downloaded.");
									}
									// This local variable shadows the static action, which is why
									// the static is named with its class in the next line.
									String action = "installation";
									if (PluginManager.action.equalsIgnoreCase("updated"))
										action = "update";
									sender.sendMessage(ChatColor.AQUA
											+ "Reload server to complete the " + action + ".");
								}
								return true;
							} else {
								// A synchronous direct download into plugins; on success control
								// falls through to the shared load code below, with file already
								// pointing at plugins/filename.
								DownloadReturnCode drc = Downloader.Download("plugins", args[1], filename);
								if (drc != DownloadReturnCode.Download_Success) {
									sender.sendMessage(ChatColor.AQUA
											+ "Error while downloading \"" + ChatColor.YELLOW + args[1]
											+ ChatColor.AQUA + "\".");
									return true;
								}
							}
						}
					}
					// Shared by a local file argument and a successful synchronous download;
					// ErrorCode 1 means loadPlugin failed and ErrorCode 2 means no plugin
					// description could be read.
					if (!file.exists()) {
						sender.sendMessage(ChatColor.AQUA + "\""
								+ ChatColor.YELLOW + file.getName()
								+ ChatColor.AQUA + "\" not existed.");
						return true;
					}
					PluginDescriptionFile pdf = plugin.getPluginUtil()
							.getPDFFromFile(file);
					if (pdf != null) {
						if (plugin.getPluginUtil().checkPlugin(pdf.getName())) {
							sender.sendMessage(ChatColor.AQUA + "\""
									+ ChatColor.YELLOW + pdf.getName()
									+ ChatColor.AQUA + "\" already loaded.");
							return true;
						}
						if (plugin.getPluginUtil().loadPlugin(file)) {
							if (plugin.enableOnLoad)
								plugin.getPluginUtil().enablePlugin(pdf.getName());
							sender.sendMessage(ChatColor.AQUA + "\""
									+ ChatColor.YELLOW + pdf.getName()
									+ ChatColor.AQUA + "\" successfully "
									+ action + ".");
						} else {
							sender.sendMessage(ChatColor.AQUA
									+ "Error while loading \""
									+ ChatColor.YELLOW + file.getName()
									+ ChatColor.AQUA + "\" [ErrorCode:1].");
						}
					} else {
						sender.sendMessage(ChatColor.AQUA
								+ "Error while loading \"" + ChatColor.YELLOW
								+ file.getName() + ChatColor.AQUA
								+ "\" [ErrorCode:2].");
					}
					return true;
				}
				// Load all
				String pluginList = "";
				String success = " successfully";
				for (File file : new File("plugins").listFiles()) {
					if (!file.getName().toLowerCase().endsWith(".jar"))
						continue;
					PluginDescriptionFile pdf = plugin.getPluginUtil()
							.getPDFFromFile(file);
					if (pdf != null) {
						if (!plugin.getPluginUtil()
								.checkPlugin(pdf.getName())) {
							if (!plugin.getPluginUtil().loadPlugin(file)) {
								success = "";
							} else {
								// Builds a comma-separated coloured list, so loading Foo then Bar
								// yields "Foo, Bar" with an aqua separator.
								if (!pluginList.isEmpty()) {
									pluginList += ChatColor.AQUA + ", ";
								}
								pluginList += ChatColor.GREEN + pdf.getName();
								if (plugin.enableOnLoad)
									plugin.getPluginUtil().enablePlugin(
											pdf.getName());
							}
						}
					} else {
						// A jar without a readable description clears success but adds nothing to
						// the list.
						success = "";
					}
				}
				// If nothing new was loaded, the reply is "No plugin loaded." even when some loads
				// failed.
				if (pluginList.isEmpty()) {
					sender.sendMessage(ChatColor.YELLOW + "No plugin loaded.");
				} else {
					sender.sendMessage(ChatColor.AQUA + "Plugins" + success
							+ " loaded:");
					sender.sendMessage(pluginList);
				}
				return true;
			}
		}
		// Unload and uninstall need a plugin name, so with fewer than two arguments they are not
		// reached and the sender gets the fallback reply.
		if (args.length >= 2) {
			if (args[0].equalsIgnoreCase("unload")) {
				// Only a plugin that checkPlugin reports as loaded can be unloaded; otherwise the
				// reply treats it as absent or already unloaded.
				if (plugin.getPluginUtil().checkPlugin(args[1])) {
					String slash = "";
					if (sender instanceof Player)
						slash = "/";
					// Requires "force"/"f" or "mark"/"m"; anything else only prints the
					// confirmation prompt with both choices.
					if ((args.length < 3)
							|| ((!(args[2].equalsIgnoreCase("force")
									|| args[2].equalsIgnoreCase("f")
									|| args[2].equalsIgnoreCase("mark") || args[2]
										.equalsIgnoreCase("m"))))) {
						sender.sendMessage(ChatColor.YELLOW
								+ "Are you sure you want to unload plugin?");
						sender.sendMessage(ChatColor.YELLOW
								+ "Please note that you will not be able to load this plugin until server reload.");
						sender.sendMessage(ChatColor.AQUA + "Type \""
								+ ChatColor.YELLOW + slash + commandLabel + " "
								+ args[0] + " " + args[1] + " force"
								+ ChatColor.AQUA + "\" to unload.");
						sender.sendMessage(ChatColor.AQUA + "Type \""
								+ ChatColor.YELLOW + slash + commandLabel + " "
								+ args[0] + " " + args[1] + " mark"
								+ ChatColor.AQUA + "\" to mark as unload.");
						return true;
					} else {
						if ((args[2].equalsIgnoreCase("mark") || args[2]
								.equalsIgnoreCase("m"))) {
							// With disableOnMarkAsUnload set the plugin is disabled now, ignoring
							// the return code, while the unload itself is queued in ActionQueue.
							if (plugin.disableOnMarkAsUnload)
								plugin.getPluginUtil().disablePlugin(args[1]);
							ActionQueue.addOperation(new ActionOperation(args[1],
									Action.UNLOAD_PLUGIN, args[1]));
							sender.sendMessage(ChatColor.GREEN
									+ "Plugin successfully mark as unload.");
							return true;
						}
					}
					// The server plugin is fetched by the name PluginUtil resolves from args[1],
					// so it can be disabled before unloading; a plugin that is already disabled
					// skips that step.
					Plugin pl = plugin.getServer().getPluginManager().getPlugin(
							plugin.getPluginUtil().getPluginName(args[1]));
					if (pl.isEnabled()) {
						PluginReturnCode prc = plugin.getPluginUtil()
								.disablePlugin(args[1]);
						if (prc != PluginReturnCode.Plugin_Success) {
							sender.sendMessage(ChatColor.AQUA
									+ "Error while unloading \""
									+ ChatColor.YELLOW + args[1]
									+ ChatColor.AQUA + "\".");
							return true;
						}
					}
					PluginReturnCode prc = plugin.getPluginUtil().unloadPlugin(
							args[1]);
					if (prc != PluginReturnCode.Plugin_Success) {
						sender.sendMessage(ChatColor.AQUA
								+ "Error while unloading \"" + ChatColor.YELLOW
								+ args[1] + ChatColor.AQUA + "\".");
					} else {
						sender.sendMessage(ChatColor.GREEN
								+ "Plugin successfully unloaded.");
					}
				} else {
					sender.sendMessage(ChatColor.YELLOW
							+ "Plugin not found or already unloaded.");
				}
				return true;
			}
			if (args[0].equalsIgnoreCase("remove")
					|| args[0].equalsIgnoreCase("uninstall")) {
				// Same confirmation and mark handling as unload, but the queued action is
				// UNINSTALL_PLUGIN and the forced path also deletes the jar.
				if (plugin.getPluginUtil().checkPlugin(args[1])) {
					String slash = "";
					if (sender instanceof Player)
						slash = "/";
					if ((args.length < 3)
							|| ((!(args[2].equalsIgnoreCase("force")
									|| args[2].equalsIgnoreCase("f")
									|| args[2].equalsIgnoreCase("mark") || args[2]
										.equalsIgnoreCase("m"))))) {
						sender.sendMessage(ChatColor.YELLOW
								+ "Are you sure you want to uninstall plugin?");
						sender.sendMessage(ChatColor.YELLOW
								+ "Please note that plugin will remove from your server and cannot be undone.");
						sender.sendMessage(ChatColor.AQUA + "Type \""
								+ ChatColor.YELLOW + slash + commandLabel + " "
								+ args[0] + " " + args[1] + " force"
								+ ChatColor.AQUA + "\" to uninstall.");
						sender.sendMessage(ChatColor.AQUA + "Type \""
								+ ChatColor.YELLOW + slash + commandLabel + " "
								+ args[0] + " " + args[1] + " mark"
								+ ChatColor.AQUA + "\" to mark as uninstall.");
						return true;
					} else {
						if ((args[2].equalsIgnoreCase("mark") || args[2]
								.equalsIgnoreCase("m"))) {
							if (plugin.disableOnMarkAsUnload)
								plugin.getPluginUtil().disablePlugin(args[1]);
							ActionQueue.addOperation(new ActionOperation(args[1],
									Action.UNINSTALL_PLUGIN, args[1]));
							sender.sendMessage(ChatColor.GREEN
									+ "Plugin successfully mark as uninstall.");
							return true;
						}
					}
					Plugin pl = plugin.getServer().getPluginManager().getPlugin(
							plugin.getPluginUtil().getPluginName(args[1]));
					if (pl.isEnabled()) {
						PluginReturnCode prc = plugin.getPluginUtil()
								.disablePlugin(args[1]);
						if (prc != PluginReturnCode.Plugin_Success) {
							sender.sendMessage(ChatColor.AQUA
									+ "Error while uninstalling \""
									+ ChatColor.YELLOW + args[1]
									+ ChatColor.AQUA + "\".");
							return true;
						}
					}
					// The jar path is taken before unloadPlugin runs, so the file is known for
					// deletion after the plugin is unloaded.
					File jarFile = plugin.getPluginUtil().getJarFile(args[1]);
					PluginReturnCode prc = plugin.getPluginUtil().unloadPlugin(
							args[1]);
					if (prc != PluginReturnCode.Plugin_Success) {
						sender.sendMessage(ChatColor.AQUA
								+ "Error while uninstalling \""
								+ ChatColor.YELLOW + args[1] + ChatColor.AQUA
								+ "\".");
						return true;
					}
					// After a successful unload the jar file is deleted; a failed delete or an
					// unknown jar is reported as an uninstall error even though the plugin is
					// already unloaded.
					if (jarFile != null) {
						if (args[2].equalsIgnoreCase("mark")
								|| args[2].equalsIgnoreCase("m")) {
							sender.sendMessage(ChatColor.GREEN
									+ "Plugin successfully unloaded and mark as uninstall.");
							sender.sendMessage(ChatColor.YELLOW
									+ "Please note that SMP will run action on mark plugins when SMP is disabled.");
						} else if (jarFile.delete()) {
							sender.sendMessage(ChatColor.GREEN
									+ "Plugin successfully uninstalled.");
						} else {
							sender.sendMessage(ChatColor.AQUA
									+ "Error while uninstalling \""
									+ ChatColor.YELLOW + args[1] + ChatColor.AQUA
									+ "\".");
						}
					} else {
						sender.sendMessage(ChatColor.AQUA
								+ "Error while uninstalling \""
								+ ChatColor.YELLOW + args[1] + ChatColor.AQUA
								+ "\".");
					}
				} else {
					sender.sendMessage(ChatColor.YELLOW
							+ "Plugin not found or already uninstalled.");
				}
				return true;
			}
		}
		// Reached for an unknown subcommand or for unload/uninstall given without a plugin name;
		// the help command is shown with a slash only for players.
		sender.sendMessage(ChatColor.YELLOW + "Command not available.");
		String slash = "";
		if (sender instanceof Player)
			slash = "/";
		sender.sendMessage(ChatColor.GRAY + "For help, type \""
				+ ChatColor.YELLOW + slash + "servermanagerhelp"
				+ ChatColor.GRAY + "\".");
		return true;
	}
}
