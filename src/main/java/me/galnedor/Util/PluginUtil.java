/*
 * Manages other Bukkit plugins while the server runs: it finds them by name, enables, disables and
 * restarts them, loads them from a jar, unloads them, and unpacks zip archives off the main
 * thread. Most name-based operations call checkPlugin first. They then pass the registered
 * spelling from getPluginName to the plugin manager. loadPlugin stores its failures in errorMsg
 * and errorDetails, which callers read back through the getters on the same instance. ASyncUnzip
 * builds a second instance that carries the sender, archive, target and listener, and schedules
 * it; that instance's run unzips and reports the result to the listener on the scheduler's async
 * thread.
 */
package me.galnedor.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.galnedor.SMP.SMP;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.UnknownDependencyException;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginUtil implements Runnable
{
	/**
	 * Owning plugin, used for server, plugin manager and scheduler access.
	 */
	SMP plugin;
	
	public PluginUtil(SMP instance)
	{
		this.plugin = instance;
	}
	
	/**
	 * Used only by ASyncUnzip to carry per-task state; with the public constructor, these fields
	 * keep the defaults declared further down.
	 */
	private PluginUtil(SMP instance, CommandSender sender, File zFile, File targetFolder, UnzipListener listener)
	{
		this.plugin = instance;
		this.sender = sender;
		this.zFile = zFile;
		this.targetFolder = targetFolder;
		this.listener = listener;
	}
	
	/**
	 * Written only when loadPlugin fails, so after a later success it still holds the earlier
	 * failure's label.
	 */
	String errorMsg = "";
	
	String errorDetails = "";
	
	public void ASyncUnzip(CommandSender sender, File zFile, File targetFolder, UnzipListener listener)
	{
		// The scheduled task is the new instance, so unzip state is never shared with this one.
		plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, new PluginUtil(plugin, sender, zFile, targetFolder, listener));
	}
	
	/**
	 * Exact, case-insensitive match: "essentials" finds "Essentials" but "ess" does not.
	 */
	public boolean checkPlugin(String name)
	{
		for (Plugin current : plugin.getServer().getPluginManager().getPlugins())
			if (current.getName().equalsIgnoreCase(name))
				return true;
		return false;
	}
	
	public PluginReturnCode disablePlugin(String name)
	{
		if (checkPlugin(name))
		{
			// Once checkPlugin has passed, an exact match exists, so getPluginName returns that
			// plugin's registered spelling rather than a longer prefix match.
			Plugin plugin = this.plugin.getServer().getPluginManager().getPlugin(getPluginName(name));
			if (plugin.isEnabled())
			{
				plugin.getServer().getPluginManager().disablePlugin(plugin);
				return PluginReturnCode.Plugin_Success;
			}
			else
				return PluginReturnCode.Plugin_Already_Done;
		}
		return PluginReturnCode.Plugin_Not_Found;
	}
	
	public PluginReturnCode enablePlugin(String name)
	{
		if (checkPlugin(name))
		{
			Plugin plugin = this.plugin.getServer().getPluginManager().getPlugin(getPluginName(name));
			if (!plugin.isEnabled())
			{
				plugin.getServer().getPluginManager().enablePlugin(plugin);
				return PluginReturnCode.Plugin_Success;
			}
			else
				return PluginReturnCode.Plugin_Already_Done;
		}
		return PluginReturnCode.Plugin_Not_Found;
	}
	
	public String getErrorDetails()
	{
		return errorDetails;
	}
	
	public String getErrorMsg()
	{
		return errorMsg;
	}
	
	public File getJarFile(String name)
	{
		try
		{
			if (!checkPlugin(name))
				return null;
			// Plugins that are not JavaPlugin instances throw ClassCastException here, which the
			// catch turns into null.
			JavaPlugin pl = (JavaPlugin) plugin.getServer().getPluginManager().getPlugin(getPluginName(name));

			// JavaPlugin keeps the jar it was loaded from in a private field, so reflection is the
			// only way to reach it.
			Field fileField = JavaPlugin.class.getDeclaredField("file");

			fileField.setAccessible(true);

			return (File) fileField.get(pl);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Returns null when the jar has no plugin.yml or cannot be read; the jar is closed once the
	 * description has been parsed.
	 */
	public PluginDescriptionFile getPDFFromFile(File file)
	{
		try (JarFile jar = new JarFile(file))
		{
			ZipEntry entry = jar.getEntry("plugin.yml");
			if (entry != null)
				return new PluginDescriptionFile(jar.getInputStream(entry));
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	public String getPluginName(String name)
	{
		// Picks the plugin whose name starts with the given name and is closest in length
		Plugin[] plugins = plugin.getServer().getPluginManager().getPlugins();
		// If no plugin name starts with the input, found stays null and the return line throws
		// NullPointerException; callers here guard with checkPlugin.
		Plugin found = null;
		String lowerName = name.toLowerCase();
		int delta = Integer.MAX_VALUE;
		for(Plugin plugin : plugins) {
			if((plugin.getName().toLowerCase().startsWith(lowerName))||(plugin.getName().equalsIgnoreCase(lowerName))) {
				// Example: with "WorldEditCUI" listed before "WorldEdit" and input "worldedit",
				// the deltas are 3 and then 0, so "WorldEdit" wins and the loop stops.
				int curDelta = plugin.getName().length() - lowerName.length();
				if(curDelta < delta) {
					found = plugin;
					delta = curDelta;
				}
				if(curDelta == 0) break;
			}
		}
		return found.getName();
		
	}
	
	/**
	 * The plugin manager only registers the loaded plugin, so it still needs enablePlugin before
	 * it runs.
	 */
	public boolean loadPlugin(File file)
	{
		try
		{
			plugin.getServer().getPluginManager().loadPlugin(file);
			return true;
		}
		catch (UnknownDependencyException e)
		{
			errorMsg = "Unknown Dependency!";
			errorDetails = e.getMessage();
			return false;
		}
		catch (InvalidPluginException e)
		{
			errorMsg = "Invalid Plugin!";
			errorDetails = e.getMessage();
			return false;
		}
		catch (InvalidDescriptionException e)
		{
			errorMsg = "Invalid Description!";
			errorDetails = e.getMessage();
			return false;
		}
	}
	
	public void printAllPlugin(CommandSender sender)
	{
		Plugin[] plugins = plugin.getServer().getPluginManager().getPlugins();
		String out = "";
		for (int i = 0; i < plugins.length; i++)
		{
			if (i != 0)
				out += ChatColor.AQUA + ", ";
			// This plugin is always shown in yellow, whatever its enabled state.
			if (!plugins[i].getName().equalsIgnoreCase(plugin.getDescription().getName()))
			{
				if (plugins[i].isEnabled())
					out += ChatColor.GREEN + plugins[i].getName();
				else
					out += ChatColor.RED + plugins[i].getName();
			}
			else
				out += ChatColor.YELLOW + plugins[i].getName();
		}
		// The count in the header includes this plugin itself.
		sender.sendMessage(ChatColor.AQUA + "Plugin list [" + ChatColor.YELLOW + plugins.length + ChatColor.AQUA + " Plugins]: " + ChatColor.RED + "Red = Disabled   " + ChatColor.GREEN + "Green = Enabled");
		sender.sendMessage(out);
	}
	
	public PluginReturnCode restartPlugin(String name)
	{
		PluginReturnCode prc = disablePlugin(name);
		// An already-disabled plugin still goes on to be enabled, while Plugin_Not_Found is passed
		// straight back.
		if (prc == PluginReturnCode.Plugin_Success || prc == PluginReturnCode.Plugin_Already_Done)
			return enablePlugin(name);
		else
			return prc;
	}
	
	@Override
	public void run()
	{
		// Runs on the async thread, so listener callbacks are not on the main server thread.
		if(Unzip(zFile, targetFolder))
		{
			listener.onSuccess(sender, zFile, targetFolder);
		}
		else
		{
			listener.onFailed(sender, zFile, targetFolder);
		}		
	}
	
	public PluginReturnCode unloadPlugin(String name)
	{
		try
		{
			if (checkPlugin(name))
			{
				SimplePluginManager spm = (SimplePluginManager) Bukkit.getServer().getPluginManager();
				Plugin plugin = this.plugin.getServer().getPluginManager().getPlugin(getPluginName(name));
				// Disabling first lets the plugin run its shutdown before it disappears from the
				// manager's collections.
				if (plugin.isEnabled()) spm.disablePlugin(plugin);
				// Fields are looked up on the runtime class, so a manager subclass that does not
				// declare them raises NoSuchFieldException, which ends as Plugin_Error.
				Field pluginsField = spm.getClass().getDeclaredField("plugins");
				pluginsField.setAccessible(true);
				@SuppressWarnings("unchecked")
				List<Plugin> plugins = (List<Plugin>) pluginsField.get(spm);
				Field lookupField = spm.getClass().getDeclaredField("lookupNames");
				lookupField.setAccessible(true);
				@SuppressWarnings("unchecked")
				Map<String, Plugin> lookupNames = (Map<String, Plugin>) lookupField.get(spm);
				
				// Both collections change under the manager's monitor, so the list and the name
				// map are updated together for code that also locks it.
				synchronized(spm)
				{
					plugins.remove(plugin);
					lookupNames.remove(plugin.getName());
				}
				
				// Remove the plugin's commands from the command map too
				Field cmdMapField = spm.getClass().getDeclaredField("commandMap");
				cmdMapField.setAccessible(true);
				// The command map holds the plugin's commands and their aliases as separate keys.
				SimpleCommandMap commandMap = (SimpleCommandMap) cmdMapField.get(spm);
				Field knownCmdField = commandMap.getClass().getDeclaredField("knownCommands");
				knownCmdField.setAccessible(true);
				@SuppressWarnings("unchecked")
				Map<String, Command> knownCommand = (Map<String, Command>) knownCmdField.get(commandMap);
				synchronized(commandMap)
				{
					// Removing through the iterator avoids ConcurrentModificationException, and
					// every key that points to one of the plugin's commands is dropped, aliases
					// included.
					Iterator<Map.Entry<String, Command>> it = knownCommand.entrySet().iterator();
					while(it.hasNext())
					{
						Map.Entry<String, Command> entry = it.next();
						if(entry.getValue() instanceof PluginCommand)
						{
							PluginCommand pluginCmd = (PluginCommand) entry.getValue();
							if(pluginCmd.getPlugin().getName().equalsIgnoreCase(plugin.getName()))
							{
								// Detaches the command from the map before its key is removed.
								pluginCmd.unregister(commandMap);
								it.remove();
							}
						}
					}
				}
				
				
				
				return PluginReturnCode.Plugin_Success;
			}
			return PluginReturnCode.Plugin_Not_Found;
		}
		catch (Exception e)
		{
			return PluginReturnCode.Plugin_Error;
		}
	}
	
	/**
	 * Size of both the read buffer and the output stream buffer.
	 */
	private static final int BYTE_SIZE = 1024;
	
	/**
	 * Defaults apply when the instance comes from the public constructor and Unzip is called
	 * directly.
	 */
	File zFile = new File("tmp.zip");
	File targetFolder = new File("tmp");
	UnzipListener listener = new UZListener();
	CommandSender sender = Bukkit.getConsoleSender();
	public boolean Unzip(File zFile, File targetFolder)
	{
		try (ZipFile zipFile = new ZipFile(zFile))
		{
			// The trailing separator keeps a sibling such as "/srv/tmp2/x" from passing a prefix
			// check against "/srv/tmp".
			String targetPath = targetFolder.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while(e.hasMoreElements())
			{
				ZipEntry entry = e.nextElement();
				File destinationFilePath = new File(targetFolder.getAbsolutePath(), entry.getName());
				// Skip entries that would end up outside the target folder
				if(!destinationFilePath.getCanonicalPath().startsWith(targetPath))
				{
					continue;
				}
				// For an entry "dir/file.txt" this creates "dir". A directory entry "dir/" only
				// creates its parent, so its own folder appears when a file inside it is written.
				destinationFilePath.getParentFile().mkdirs();
				if(entry.isDirectory())
				{
					continue;
				}
				else
				{
					BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
					int b;
					byte[] buffer = new byte[BYTE_SIZE];
					FileOutputStream fos = new FileOutputStream(destinationFilePath);
					
					BufferedOutputStream bos = new BufferedOutputStream(fos, BYTE_SIZE);
					try
					{
						// Copies in chunks of up to BYTE_SIZE bytes until read returns -1 at the
						// end of the entry.
						while((b = bis.read(buffer, 0, BYTE_SIZE)) != -1)
						{
							bos.write(buffer, 0, b);
						}
						bos.flush();
					}
					finally
					{
						bos.close();
						bis.close();
					}
				}
			}
			// Any exception ends extraction with false, and files already written stay in place.
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Default listener whose callbacks do nothing, used when no listener is supplied.
	 */
	private class UZListener implements UnzipListener
	{
		public void onFailed(CommandSender sender, File zFile, File targetFolder){}
		public void onSuccess(CommandSender sender, File zFile, File targetFolder){}
	}
}
