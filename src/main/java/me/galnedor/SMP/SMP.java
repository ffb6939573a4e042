/*
 * Main Bukkit plugin class that loads its settings from config.yml into fields, attaches an
 * error-report logging handler and optionally hooks Vault permissions. It dispatches commands by
 * name to the ServerManager, Help, FileManager, YMLConfigurator and PluginManager handlers, gating
 * the last three on a permission and a config flag. When enabled, it gives each handler's static
 * plugin field this instance, may load every jar in the plugins folder that is not already loaded,
 * and may schedule the updater. On disable, it runs every operation queued in ActionQueue in index
 * order and then clears the queue.
 */
package me.galnedor.SMP;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

import me.galnedor.Util.ChatManager;
import me.galnedor.Util.DataManager;
import me.galnedor.Util.PluginUtil;
import me.galnedor.Util.YMLIO;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.UnknownDependencyException;
import org.bukkit.plugin.java.JavaPlugin;

public class SMP extends JavaPlugin {
	/**
	 * The ErrorReport handler is attached to this shared logger in onEnable and detached in
	 * onDisable, so every record logged through it in between, including this class's own
	 * messages, also reaches that handler.
	 */
	Logger log = Logger.getLogger("Minecraft");
	/**
	 * Stays null unless setupPermissions finds a registered Vault provider; while null,
	 * hasPermission uses Bukkit's own permission check.
	 */
	private Permission permission = null;// Vault Hook
	private final PluginUtil pluginUtil = new PluginUtil(this);
	private final DataManager dm = new DataManager();
	private final ChatManager cm = new ChatManager(this);
	ErrorReport er = new ErrorReport(this, "http://localhost:8888/ErrorReport/","YOUR_ERROR_REPORT_KEY");

	// Permission
	protected String permUseFileManager = "smp.FileManager.use";
	protected String permEditFileManager = "smp.FileManager.edit";
	protected String permUseYMLConfigurator = "smp.YMLConfigurator.use";
	protected String permEditYMLConfigurator = "smp.YMLConfigurator.edit";
	protected String permUsePluginManager = "smp.PluginManager.use";
	protected String permEditPluginManager = "smp.PluginManager.edit";
	/**
	 * Only enforced for /pl while disablePlCommand is true; with that flag false, any sender gets
	 * the plugin list.
	 */
	protected String permPlCommand = "smp.PlCommand";
	// Config start
	protected boolean checkForUpdate = true;
	/**
	 * configSaveLoad passes each field's current value as the default for its key, so the initial
	 * values here act as the defaults when a key is absent from config.yml.
	 */
	protected boolean enableAutoUpdate = true;
	protected boolean logAllConsole = true;
	protected boolean alwaysReportWithAttachment = true;
	protected boolean enableFileManager = true;
	protected boolean enableYMLConfigurator = true;
	protected boolean enablePluginManager = true;
	protected boolean logPluginLoad = true;
	/**
	 * Split on '|' into separate output lines; %exception%, %message% and %localizemessage% are
	 * filled per error, and "&x" codes become colours for players and are stripped for the
	 * console.
	 */
	protected String logFormat = "&cError: &e%exception%|&cDetails: &e%message%";
	protected boolean disablePlCommand = true;
	/**
	 * onEnable replaces this with "./" when the configured path does not exist.
	 */
	protected String startupDir = ".";
	protected boolean useASyncOperations = true;
	protected boolean showHiddenFile = false;
	protected boolean readYMLasNormal = true;
	protected boolean showOnSet = false;
	protected boolean saveOnSet = false;
	protected boolean useASyncDL = true;
	protected boolean enableOnLoad = false;
	protected boolean disableOnMarkAsUnload = false;
	protected boolean useBukkitUpdate = false;
	// Config end
	// Final Config start
	protected String reportURL = "http://localhost:8888/ErrorReport/";
	protected String pluginKey = "YOUR_PLUGIN_KEY";
	protected String newline = "|";
	// Final Config end
	// Update Config start
	protected String updateSlug = "smp";
	// Update Config end
	// Update protected start
	protected boolean updateAvailable = false;
	protected String updateName = "";
	protected long updateSize = 0;
	// Update protected end

	private void configSaveLoad(boolean save) {
		// Each key is read in sequence into its field, so if one of the caught exceptions is
		// thrown partway through, fields before that point are already updated and the rest keep
		// their current values.
		try {
			File file = new File(getDataFolder().toString(), "config.yml");
			YMLIO yml = new YMLIO(file);
			yml.setForceSave(save);
			checkForUpdate = yml.get("SMP.CheckForUpdate", checkForUpdate);
			enableAutoUpdate = yml.get("SMP.EnableAutoUpdate", enableAutoUpdate);
			enableFileManager = yml.get("SMP.EnableFileManager", enableFileManager);
			enableYMLConfigurator = yml.get("SMP.EnableYMLConfigurator", enableYMLConfigurator);
			enablePluginManager = yml.get("SMP.EnablePluginManager", enablePluginManager);
			disablePlCommand = yml.get("SMP.DisablePlCommand", disablePlCommand);
			logPluginLoad = yml.get("SMP.LogPluginLoad", logPluginLoad);
			logFormat = yml.get("SMP.LogFormat", logFormat);
			startupDir = yml.get("SMP.FileManager.StartupDirectory", startupDir);
			useASyncOperations = yml.get("SMP.FileManager.UseASyncOperations", useASyncOperations);
			showHiddenFile = yml.get("SMP.FileManager.ShowHiddenFile", showHiddenFile);
			readYMLasNormal = yml.get("SMP.YMLConfigurator.ReadYMLAsNormal", readYMLasNormal);
			showOnSet = yml.get("SMP.YMLConfigurator.ShowOnSet", showOnSet);
			saveOnSet = yml.get("SMP.YMLConfigurator.SaveOnSet", saveOnSet);
			useASyncDL = yml.get("SMP.PluginManager.UseASyncDownload", useASyncDL);
			enableOnLoad = yml.get("SMP.PluginManager.EnableOnLoad", enableOnLoad);
			disableOnMarkAsUnload = yml.get("SMP.PluginManager.DisableOnMarkAsUnload", disableOnMarkAsUnload);
			useBukkitUpdate = yml.get("SMP.PluginManager.UseBukkitUpdate", useBukkitUpdate);
			// Save runs after every read, whether the save flag is true or false.
			yml.save();
		} catch (FileNotFoundException ex) {
			// Failures are only logged at info level with a stack trace; the plugin continues with
			// whatever values the fields hold.
			this.log.info("Error occurred while save/load config file:");
			ex.printStackTrace();
		} catch (IOException e) {
			this.log.info("Error occurred while save/load config file:");
			e.printStackTrace();
		} catch (InvalidConfigurationException e) {
			this.log.info("Error occurred while save/load config file:");
			e.printStackTrace();
		}
	}

	protected ChatManager getChatManager() {
		return this.cm;
	}

	protected DataManager getDataManager() {
		return this.dm;
	}

	public ErrorReport getErrorReport() {
		return this.er;
	}

	protected File getPluginFile() {
		return this.getFile();
	}

	protected PluginUtil getPluginUtil() {
		return this.pluginUtil;
	}

	/**
	 * Uses the Vault provider when hooked, otherwise the sender's own permission check.
	 */
	private boolean hasPermission(CommandSender sender, String node) {
		boolean perm = false;
		if (this.permission != null)
			perm = this.permission.has(sender, node);
		else
			perm = sender.hasPermission(node);
		// Operators pass every check, even when the node is explicitly denied.
		if ((perm) || (sender.isOp()))
			return true;
		return false;
	}

	/**
	 * Sends the message only to online players with op status; the console does not receive it.
	 */
	public void notifyOp(String string) {
		Player[] players = getServer().getOnlinePlayers();
		for (Player player : players) {
			if (player.isOp()) {
				player.sendMessage(string);
			}
		}
	}

	/**
	 * Always returns true except through the handlers' own return values, so Bukkit never prints
	 * the command's usage text for these branches.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("pl")) {
			// The sender is refused only when both the permission is missing and the command is
			// disabled by config.
			if (!hasPermission(sender, this.permPlCommand) && disablePlCommand) {
				sender.sendMessage(ChatColor.RED + "You don't have permissions to do that!!");
			} else {
				this.pluginUtil.printAllPlugin(sender);
			}
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("servermanager")) {
			// No permission check is done here for servermanager and its help command; any checks
			// are left to those handlers.
			return ServerManager.processCommand(sender, commandLabel, args);
		}
		if (cmd.getName().equalsIgnoreCase("servermanagerhelp")) {
			return Help.processCommand(sender, commandLabel, args);
		}
		// A missing permission, a disabled feature or an unknown name all fall through to the same
		// "not available" message below.
		if ((hasPermission(sender, this.permUseFileManager)) && (cmd.getName().equalsIgnoreCase("filemanager"))
				&& (this.enableFileManager)) {
			return FileManager.processCommand(sender, commandLabel, args);
		}
		if ((hasPermission(sender, this.permUseYMLConfigurator)) && (cmd.getName().equalsIgnoreCase("ymlconfigurator"))
				&& (this.enableYMLConfigurator)) {
			return YMLConfigurator.processCommand(sender, commandLabel, args);
		}
		if ((hasPermission(sender, this.permUsePluginManager)) && (cmd.getName().equalsIgnoreCase("pluginmanager"))
				&& (this.enablePluginManager)) {
			return PluginManager.processCommand(sender, commandLabel, args);
		}
		// Players type commands with a leading slash while the console does not, so the help hint
		// adds one only for players.
		String slash = "";
		if (sender instanceof Player) {
			slash = "/";
		}
		sender.sendMessage(ChatColor.YELLOW + "Command not available.");
		sender.sendMessage(ChatColor.GRAY + "For help, type \"" + ChatColor.YELLOW + slash + "servermanagerhelp"
				+ ChatColor.GRAY + "\".");
		return true;
	}

	public void onDisable() {
		// Queued operations run in index order; each one logs a start line, then a success or
		// failure line based on runAction's result.
		for (int i = 0; i < ActionQueue.getSize(); i++) {
			ActionOperation ao = ActionQueue.getOperation(i);
			Action action = ao.getAction();
			if (action == Action.DELETE_FILE)
				this.log.info("[SMP] Deleting " + ao.getName() + "...");
			else if (action == Action.UNLOAD_PLUGIN)
				this.log.info("[SMP] Unloading " + ao.getName() + "...");
			else if (action == Action.UPDATE_PLUGIN)
				this.log.info("[SMP] Updating " + ao.getName() + "...");
			else if (action == Action.UNINSTALL_PLUGIN)
				this.log.info("[SMP] Uninstalling " + ao.getName() + "...");
			if (ao.runAction(this)) {
				if (action == Action.DELETE_FILE)
					this.log.info("[SMP] " + ao.getName() + " successfully deleted.");
				else if (action == Action.UNLOAD_PLUGIN)
					this.log.info("[SMP] " + ao.getName() + " successfully unloaded.");
				else if (action == Action.UPDATE_PLUGIN)
					this.log.info("[SMP] " + ao.getName() + " successfully updated.");
				else if (action == Action.UNINSTALL_PLUGIN)
					this.log.info("[SMP] " + ao.getName() + " successfully uninstalled.");
			} else {
				if (action == Action.DELETE_FILE)
					this.log.info("[SMP] Failed while deleting " + ao.getName() + "...");
				else if (action == Action.UNLOAD_PLUGIN)
					this.log.info("[SMP] Failed while unloading " + ao.getName() + "...");
				else if (action == Action.UPDATE_PLUGIN)
					this.log.info("[SMP] Failed while updating " + ao.getName() + "...");
				else if (action == Action.UNINSTALL_PLUGIN)
					this.log.info("[SMP] Failed while uninstalling " + ao.getName() + "...");
			}
		}
		// Cleared after the loop so operations do not remain queued once the plugin is disabled.
		ActionQueue.clearOperations();
		// Removed so the shared "Minecraft" logger stops sending records to this plugin's handler
		// after it is disabled.
		this.log.removeHandler(getErrorReport());
		this.log.info("[" + getDescription().getName() + "] v" + getDescription().getVersion()
				+ " successfully disabled.");
	}

	public void onEnable() {
		// Config must load first because the flags read below (logPluginLoad, checkForUpdate,
		// startupDir) come from it.
		this.configSaveLoad(false);
		this.log.info("[" + getDescription().getName() + "] Start logging console...");
		this.log.addHandler(getErrorReport());
		if (getServer().getPluginManager().getPlugin("Vault") != null) {
			setupPermissions();
			this.log.info("[" + getDescription().getName() + "] Vault plugin found.");
			if (this.permission != null)
				this.log.info("[" + getDescription().getName() + "] Permission: " + this.permission.getName());
		}
		// The updater is registered as a listener here and, when update checks are enabled, also
		// scheduled as a repeating task at the end of this method.
		getServer().getPluginManager().registerEvents(this.cm, this);
		SMPUpdater updater = new SMPUpdater(this, true);
		getServer().getPluginManager().registerEvents(updater, this);
		// Command handlers reach the plugin through these static fields, so commands routed to
		// them need this to have run first.
		ServerManager.plugin = this;
		Help.plugin = this;
		FileManager.plugin = this;
		YMLConfigurator.plugin = this;
		PluginManager.plugin = this;
		this.log.info("[" + getDescription().getName() + "] v" + getDescription().getVersion()
				+ " successfully enabled.");
		// Only existence is checked; any existing path is kept as configured.
		if (!new File(this.startupDir).exists()) {
			this.startupDir = "./";
			this.log.info("[" + getDescription().getName()
					+ "] Startup directory is not exist. Set to current directory.");
		}
		if (this.logPluginLoad) {
			File plugins = new File("plugins");
			// Only files whose names end in ".jar", in any letter case, are considered; other
			// entries are skipped.
			for (File file : plugins.listFiles()) {
				if (file.getName().toLowerCase().endsWith(".jar")) {// Check if file is JAR
					PluginDescriptionFile pdf = getPluginUtil().getPDFFromFile(file);
					// A jar without a readable description is reported to ops and the console,
					// then skipped.
					if (pdf == null) {
						String exception = "No Description File (plugin.yml)!";
						notifyOp(ChatColor.AQUA + "[SMP] " + ChatColor.RED
								+ "Error while loading " + ChatColor.YELLOW + file.getName() + ChatColor.RED + "...");
						this.log.severe("[SMP] Error while loading " + file.getName() + "...");
						// With the default format, this sends two lines per error: "Error: No
						// Description File (plugin.yml)!" and "Details: " followed by an empty
						// message.
						for (String part : this.logFormat.split("\\|")) {
							notifyOp(ChatColor.AQUA + "[SMP] " + replaceColor(part, false)
									.replaceAll("%exception%", exception).replaceAll("%message%", "")
									.replaceAll("%localizemessage%", ""));
							this.log.severe("[SMP] "
									+ replaceColor(part,true)
											.replaceAll("%exception%", exception).replaceAll("%message%", "")
											.replaceAll("%localizemessage%", ""));
						}
						// Skips the load attempt because no plugin name is available to compare.
						continue;
					}
					try {
						// Loads only jars whose plugin is not already loaded and whose name
						// differs from this plugin's, compared case-insensitively, so this plugin
						// is never loaded a second time.
						if ((!getPluginUtil().checkPlugin(pdf.getName()))
								&& (!pdf.getName().equalsIgnoreCase(getDescription().getName()))) {// Check if plugin is not loaded or self
							// Loading alone does not enable the plugin here.
							getServer().getPluginManager().loadPlugin(file);
						}
					} catch (UnknownDependencyException e) {
						// Each load failure type uses its own label, but all report the same way;
						// a null exception message becomes the text "null" through String.valueOf.
						String exception = "Unknown Dependency!";
						notifyOp(ChatColor.AQUA + "[SMP] " + ChatColor.RED
								+ "Error while loading " + ChatColor.YELLOW + pdf.getFullName() + ChatColor.RED + "...");
						this.log.severe("[SMP] Error while loading " + pdf.getFullName() + "...");
						for (String part : this.logFormat.split("\\|")) {
							notifyOp(ChatColor.AQUA + "[SMP] " + replaceColor(part, false)
									.replaceAll("%exception%", exception).replace("%message%", String.valueOf(e.getMessage()))
									.replace("%localizemessage%", String.valueOf(e.getLocalizedMessage())));
							this.log.severe("[SMP] "
									+ replaceColor(part,true)
											.replaceAll("%exception%", exception).replace("%message%", String.valueOf(e.getMessage()))
											.replace("%localizemessage%", String.valueOf(e.getLocalizedMessage())));
						}
					} catch (InvalidPluginException e) {
						String exception = "Invalid Plugin!";
						notifyOp(ChatColor.AQUA + "[SMP] " + ChatColor.RED
								+ "Error while loading " + ChatColor.YELLOW + pdf.getFullName() + ChatColor.RED + "...");
						this.log.severe("[SMP] Error while loading " + pdf.getFullName() + "...");
						for (String part : this.logFormat.split("\\|")) {
							notifyOp(ChatColor.AQUA + "[SMP] " + replaceColor(part, false)
									.replaceAll("%exception%", exception).replace("%message%", String.valueOf(e.getMessage()))
									.replace("%localizemessage%", String.valueOf(e.getLocalizedMessage())));
							this.log.severe("[SMP] "
									+ replaceColor(part,true)
											.replaceAll("%exception%", exception).replace("%message%", String.valueOf(e.getMessage()))
											.replace("%localizemessage%", String.valueOf(e.getLocalizedMessage())));
						}
					} catch (InvalidDescriptionException e) {
						String exception = "Invalid Description!";
						notifyOp(ChatColor.AQUA + "[SMP] " + ChatColor.RED
								+ "Error while loading " + ChatColor.YELLOW + pdf.getFullName() + ChatColor.RED + "...");
						this.log.severe("[SMP] Error while loading " + pdf.getFullName() + "...");
						for (String part : this.logFormat.split("\\|")) {
							notifyOp(ChatColor.AQUA + "[SMP] " + replaceColor(part, false)
									.replaceAll("%exception%", exception).replace("%message%", String.valueOf(e.getMessage()))
									.replace("%localizemessage%", String.valueOf(e.getLocalizedMessage())));
							this.log.severe("[SMP] "
									+ replaceColor(part,true)
											.replaceAll("%exception%", exception).replace("%message%", String.valueOf(e.getMessage()))
											.replace("%localizemessage%", String.valueOf(e.getLocalizedMessage())));
						}
					}
				}
			}
		}
		if (this.checkForUpdate) {
			// Runs the updater immediately, then every 72000 ticks, which is one hour at Bukkit's
			// normal 20 ticks per second.
			getServer().getScheduler().scheduleAsyncRepeatingTask(this, updater, 0L, 72000L);
		}
	}
	/**
	 * Converts "&x" colour codes either to Minecraft's section-sign codes for chat or strips them
	 * for the console; "&&" stands for a literal "&" in both modes.
	 */
	private String replaceColor(String str, boolean noColor) {
		if (noColor){
			// Strip "&x" color codes, keeping "&&" as a literal "&"
			String outstr = "";
			// Example: "&cError: &e%exception%" becomes "Error: %exception%"; each '&' and the
			// character after it are dropped, so "a&&b" becomes "a&b" and a trailing lone '&' is
			// removed.
			for(int i = 0; i < str.length();i++){
				if (str.charAt(i) != '&') {
					outstr = outstr + str.charAt(i);
				}else{
					i++;
					if (i < str.length() && str.charAt(i) == '&') {
						outstr = outstr + "&";
					}
				}
			}
			return outstr;
		}else{
			// Example: "&&c" becomes "§§c" after the first replace and then "&c", so a doubled
			// ampersand survives as a literal one.
			return str.replaceAll("&", "§").replaceAll("§§", "&");
		}
	}
	/**
	 * Returns whether a provider was found; onEnable ignores the return value and checks the field
	 * instead.
	 */
	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(
				Permission.class);
		if (permissionProvider != null) {
			this.permission = permissionProvider.getProvider();
		}
		return (this.permission != null);
	}
}
