/*
 * Holds one named server action with its string arguments and carries it out against the SMP
 * plugin in runAction, which returns true when the action worked and false on too few arguments or
 * any failed step. The action kind picks a branch, and branches read args by position, so what
 * args[0] and args[1] mean depends on the action. Plugin changes go through the plugin's
 * PluginUtil, and downloads go through Downloader into the plugins folder or Bukkit's update
 * folder.
 */
package me.galnedor.SMP;

import java.io.File;
import java.io.IOException;

import me.galnedor.Util.DownloadReturnCode;
import me.galnedor.Util.Downloader;
import me.galnedor.Util.PluginReturnCode;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ActionOperation {
	private Action action = Action.NOTHING;
	private final String[] args;
	private String name = "";
	public ActionOperation(String name, Action action, String...args){
		this.name = name;
		this.action = action;
		this.args = args;
	}
	public Action getAction(){
		return action;
	}
	public String getName(){
		return name;
	}
	/**
	 * Resolves both paths to canonical form, which follows '..' segments and symlinks, and accepts
	 * the target only if its path starts with the base path plus a separator. For example, base
	 * plugins with name ../x.jar resolves outside and gives false, and a name that resolves to the
	 * folder itself also fails because it lacks the trailing separator. An IOException while
	 * resolving counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String fileName){
		try{
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		}catch(IOException e){
			return false;
		}
	}
	/**
	 * Compares the action with each kind in turn, and a kind matched by no branch falls through to
	 * false. Argument counts are checked first, so a short array returns false instead of
	 * throwing.
	 */
	public boolean runAction(SMP plugin){
		if(action == Action.BROADCAST){
			if(args.length < 1){
				return false;
			}
			plugin.getServer().broadcastMessage(args[0]);
			return true;
		}
		if(action == Action.DELETE_FILE){
			if(args.length < 1){
				return false;
			}
			// With two arguments the first is a directory and the second a file name inside it;
			// with one it is the whole path. The result is File.delete's, so a missing file gives
			// false.
			if(args.length >= 2){
				return new File(args[0], args[1]).delete();
			}else{
				return new File(args[0]).delete();
			}
		}
		if(action == Action.NOTIFY){
			if(args.length < 2){
				return false;
			}
			// A name that matches no online player makes the action fail rather than throw on the
			// send below.
			if(plugin.getServer().getPlayer(args[0]) == null){
				return false;
			}
			plugin.getServer().getPlayer(args[0]).sendMessage(args[1]);
			return true;
		}
		if(action == Action.NOTIFY_OPS){
			if(args.length < 1){
				return false;
			}
			for(Player p : plugin.getServer().getOnlinePlayers()){
				if(p.isOp()){
					p.sendMessage(args[0]);
				}
			}
			return true;
		}
		if(action == Action.UNLOAD_PLUGIN){
			if(args.length < 1){
				return false;
			}
			if(plugin.getPluginUtil().checkPlugin(args[0])){
				PluginReturnCode prc = plugin.getPluginUtil().disablePlugin(args[0]);
				// A plugin that is already disabled can still be unloaded, but overall success
				// needs the unload step to report Plugin_Success.
				if(prc != PluginReturnCode.Plugin_Success && prc != PluginReturnCode.Plugin_Already_Done){
					return false;
				}
				if(plugin.getPluginUtil().unloadPlugin(args[0]) == PluginReturnCode.Plugin_Success){
					return true;
				}
			}
			return false;
		}
		if(action == Action.UPDATE_PLUGIN){
			if(args.length < 2){
				return false;
			}
			// In Bukkit update mode the jar is only downloaded into the folder named by
			// settings.update-folder in bukkit.yml under plugins, and no loaded plugin is disabled
			// or unloaded.
			if(plugin.useBukkitUpdate){
				File bukkitYML = new File("bukkit.yml");
				String updateFolder = YamlConfiguration.loadConfiguration(bukkitYML).getString("settings.update-folder");
				if(!isInsideFolder("plugins"+File.separatorChar+updateFolder, args[1])){
					return false;
				}
				if(Downloader.Download("plugins"+File.separatorChar+updateFolder, args[0], args[1]) == DownloadReturnCode.Download_Success){
					return true;
				}
				return false;
			}
			if(!plugin.useBukkitUpdate){
				if(!isInsideFolder("plugins", args[1])){
					return false;
				}
				// Every loaded plugin whose jar name matches args[1], ignoring case, is disabled
				// if enabled and then unloaded before the download into plugins. A plugin whose
				// jar lookup returns null aborts the whole update even if it does not match, and a
				// matching jar that can't be written fails it.
				for(Plugin pl : plugin.getServer().getPluginManager().getPlugins()){
					File jar = plugin.getPluginUtil().getJarFile(pl.getName());
					if(jar == null){
						return false;
					}
					if(jar.getName().equalsIgnoreCase(args[1])){
						if(pl.isEnabled()){
							if(plugin.getPluginUtil().disablePlugin(pl.getName()) != PluginReturnCode.Plugin_Success){
								return false;
							}
						}
						PluginReturnCode prc = plugin.getPluginUtil().unloadPlugin(pl.getName());
						if(prc != PluginReturnCode.Plugin_Success && prc != PluginReturnCode.Plugin_Already_Done){
							return false;
						}
						if(!jar.canWrite()){
							return false;
						}
					}
				}
			}
			if(Downloader.Download("plugins", args[0], args[1]) == DownloadReturnCode.Download_Success){
				return true;
			}
			return false;
		}
		if(action == Action.UNINSTALL_PLUGIN){
			if(args.length < 1){
				return false;
			}
			if(plugin.getPluginUtil().checkPlugin(args[0])){
				// The plugin is found by the name PluginUtil resolves from args[0], and only an
				// enabled plugin is disabled first. The jar location is read before unloading, and
				// the jar is deleted only if unloading returns Plugin_Success, so the result is
				// that of the delete.
				Plugin pl = plugin.getServer().getPluginManager().getPlugin(plugin.getPluginUtil().getPluginName(args[0]));
				if(pl.isEnabled()){
					PluginReturnCode prc = plugin.getPluginUtil().disablePlugin(args[0]);
					if(prc != PluginReturnCode.Plugin_Success){
						return false;
					}
				}
				File jarFile = plugin.getPluginUtil().getJarFile(args[0]);
				PluginReturnCode prc = plugin.getPluginUtil().unloadPlugin(args[0]);
				if(prc == PluginReturnCode.Plugin_Success && jarFile != null){
					return jarFile.delete();
				}
			}
			return false;
		}
		// NOTHING does no work and reports success.
		if(action == Action.NOTHING){
			return true;
		}
		return false;
	}
}
