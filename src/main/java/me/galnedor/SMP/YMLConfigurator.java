/*
 * Implements an in-game YAML file browser and editor behind one command. processCommand dispatches
 * on the first argument to list .yml files in the sender's current directory, open one, show it,
 * set a value, change the display style, or save. Editing state lives in the plugin's data manager
 * storage, per sender, under the keys currentDir, file, yml and fileData, so each sender edits
 * independently. Opening goes through readYML, which loads the file into a YMLIO and caches a
 * colored text rendering in fileData that show and printYMLData replay. set parses a typed value
 * in setValueToPath and writes it when its type matches the existing value or force is given,
 * while save writes the YMLIO back and reloads it so the cached rendering matches the file.
 */
package me.galnedor.SMP;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.galnedor.Util.YMLIO;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;

/**
 * Holds no state apart from the shared plugin reference; all methods are static and keep editing
 * state in per-sender storage rather than in fields.
 */
public class YMLConfigurator {

	/**
	 * Shared plugin instance, read for the data manager, startupDir and the readYMLasNormal,
	 * saveOnSet and showOnSet settings; each subcommand branch dereferences it, so it has to be
	 * assigned before processCommand handles one.
	 */
	public static SMP plugin;

	/**
	 * Appends to the caller's list only the regular files directly inside folder, without
	 * descending into subfolders. A missing folder, or one whose listing returns null such as an
	 * unreadable directory or a plain file, leaves the list unchanged.
	 */
	private static void getFiles(File folder, ArrayList<File> files){
		if(folder.exists() && folder.list() != null){
			for(String s : folder.list()){
				// Each child name is resolved against the absolute folder path, so the isFile test
				// does not depend on the process working directory.
				if(new File(folder.getAbsolutePath(), s).isFile()){
					files.add(new File(folder.getAbsolutePath(), s));
				}
			}
		}
	}
	/**
	 * Decides whether file lies under folder by comparing canonical paths, which resolves ..
	 * segments and symbolic links, so a name like ../other.yml is rejected. Returns false when
	 * either path cannot be canonicalized, which makes the open command refuse the file.
	 */
	private static boolean isInsideFolder(File folder, File file){
		try{
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops sibling prefixes from matching: the file
			// /srv/database/x.yml starts with /srv/data, but it does not start with /srv/data/ and
			// is rejected.
			if(!folderPath.endsWith(File.separator)){
				folderPath += File.separator;
			}
			return filePath.startsWith(folderPath);
		}catch(IOException e){
			return false;
		}
	}
	/**
	 * Renders a YAML list value as a type tag followed by its elements, choosing the tag from the
	 * class of the first element only, so a mixed list is labeled by whatever comes first. Null
	 * and empty lists get fixed tags; for example a list of Integers 1 and 2 becomes
	 * <IntegerList>[1,2] with white elements, yellow commas and blue brackets.
	 */
	private static String getList(List<?> list){
		String data = "";
		if(list == null){
			return "<NullList>";
		}
		if(list.isEmpty()){
			return "<EmptyList>";
		}
		if(list.size() > 0){
			Object obj = list.get(0);
			// Boolean lists are joined with no color codes at all, unlike the other element types
			// below.
			if(obj instanceof Boolean){
				data += "<BooleanList>";
				String listData = "";
				for(int i=0; i<list.size(); i++){
					if(i > 0){
						listData += ",";
					}
					listData += list.get(i).toString();
				}
				data += "["+listData+"]";
				return data;
			}
			if(obj instanceof Byte){
				data += "<ByteList>";
				String listData = "";
				for(int i=0; i<list.size(); i++){
					if(i > 0){
						listData += ChatColor.YELLOW+",";
					}
					listData += ChatColor.WHITE+list.get(i).toString();
				}
				data += ChatColor.BLUE+"["+listData+ChatColor.BLUE+"]";
				return data;
			}
			if(obj instanceof Character){
				data += "<CharacterList>";
				String listData = "";
				for(int i=0; i<list.size(); i++){
					if(i > 0){
						listData += ChatColor.YELLOW+",";
					}
					listData += ChatColor.WHITE+list.get(i).toString();
				}
				data += ChatColor.BLUE+"["+listData+ChatColor.BLUE+"]";
				return data;
			}
			if(obj instanceof Double){
				data += "<DoubleList>";
				String listData = "";
				for(int i=0; i<list.size(); i++){
					if(i > 0){
						listData += ChatColor.YELLOW+",";
					}
					listData += ChatColor.WHITE+list.get(i).toString();
				}
				data += ChatColor.BLUE+"["+listData+ChatColor.BLUE+"]";
				return data;
			}
			if(obj instanceof Float){
				data += "<FloatList>";
				String listData = "";
				for(int i=0; i<list.size(); i++){
					if(i > 0){
						listData += ChatColor.YELLOW+",";
					}
					listData += ChatColor.WHITE+list.get(i).toString();
				}
				data += ChatColor.BLUE+"["+listData+ChatColor.BLUE+"]";
				return data;
			}
			if(obj instanceof Integer){
				data += "<IntegerList>";
				String listData = "";
				for(int i=0; i<list.size(); i++){
					if(i > 0){
						listData += ChatColor.YELLOW+",";
					}
					listData += ChatColor.WHITE+list.get(i).toString();
				}
				data += ChatColor.BLUE+"["+listData+ChatColor.BLUE+"]";
				return data;
			}
			if(obj instanceof Long){
				data += "<LongList>";
				String listData = "";
				for(int i=0; i<list.size(); i++){
					if(i > 0){
						listData += ChatColor.YELLOW+",";
					}
					listData += ChatColor.WHITE+list.get(i).toString();
				}
				data += ChatColor.BLUE+"["+listData+ChatColor.BLUE+"]";
				return data;
			}
			// A list of maps, and any element type not matched by these checks, yields only its
			// tag with no element text.
			if(obj instanceof Map){
				data += "<MapList>";
			}else if(obj instanceof Short){
				data += "<ShortList>";
				String listData = "";
				for(int i=0; i<list.size(); i++){
					if(i > 0){
						listData += ChatColor.YELLOW+",";
					}
					listData += ChatColor.WHITE+list.get(i).toString();
				}
				data += ChatColor.BLUE+"["+listData+ChatColor.BLUE+"]";
				return data;
			}else if(obj instanceof String){
				data += "<StringList>";
				String listData = "";
				for(int i=0; i<list.size(); i++){
					if(i > 0){
						listData += ChatColor.YELLOW+",";
					}
					listData += ChatColor.WHITE+list.get(i).toString();
				}
				data += ChatColor.BLUE+"["+listData+ChatColor.BLUE+"]";
				return data;
			}else{
				data += "<List>";
			}
		}
		return data;
	}

	/**
	 * Replays the cached rendering for this sender, one chat message per line, framed by gray
	 * rules and headed by the open file's path relative to startupDir. If the file is not under
	 * startupDir, URI.relativize returns the file URI unchanged, so the full path is shown
	 * instead.
	 */
	private static void printYMLData(CommandSender sender){
		// fileData holds the newline-joined lines built by readYMLNode or readYMLNormal; an empty
		// value still splits into one element and so sends one blank message between the rules.
		String[] ymlData = ((String) plugin.getDataManager().getPlayerStorage(sender).getData("fileData", "")).split("\n");
		sender.sendMessage(ChatColor.GRAY+"========================");
		sender.sendMessage(ChatColor.AQUA+"FILE: "+ChatColor.YELLOW+new File(plugin.startupDir).toURI().relativize(((File)plugin.getDataManager().getPlayerStorage(sender).getData("file", new File("tmp.yml"))).toURI()).getPath());
		sender.sendMessage(ChatColor.GRAY+"========================");
		for(String e : ymlData){
			sender.sendMessage(e);
		}
		sender.sendMessage(ChatColor.GRAY+"========================");
	}

	/**
	 * Dispatches one command invocation on args[0], ignoring case, and returns true for every
	 * handled case, including errors already reported to the sender. The only false return is a
	 * set with fewer than three arguments; anything unrecognised falls through to the help hint at
	 * the end.
	 */
	public static boolean processCommand(CommandSender sender, String commandLabel, String[] args){

		if(args.length >= 1){

			if(args[0].equalsIgnoreCase("list") || args[0].equalsIgnoreCase("ls")){

				// The working directory defaults to startupDir when the sender has not stored one.
				File folder = new File((String) plugin.getDataManager().getPlayerStorage(sender).getData("currentDir", plugin.startupDir));
				if(!folder.exists()){
					sender.sendMessage(ChatColor.YELLOW+"Current directory is not exist.");
					return true;
				}
				ArrayList<File> files = new ArrayList<File>();
				getFiles(folder, files);
				if(files.size() == 0){
					sender.sendMessage(ChatColor.YELLOW+"Current directory is empty.");
					return true;
				}
				// nof counts matching files so the heading is printed just once, before the first
				// .yml entry, and so the no-match case can be reported after the loop.
				int nof = 0;
				ArrayList<String> ymlFiles = new ArrayList<String>();
				for(int i=0; i<files.size(); i++){
					if(files.get(i).getName().toLowerCase().endsWith(".yml")){

						if(nof <= 0){
							sender.sendMessage(ChatColor.AQUA+"YML Files in \""+ChatColor.YELLOW+plugin.getDataManager().getPlayerStorage(sender).getData("currentDir", plugin.startupDir)+ChatColor.AQUA+"\""+ChatColor.AQUA+":");
						}
						// Entries are stored relative to the current directory, which for a direct
						// child is just its file name.
						ymlFiles.add(new File((String) plugin.getDataManager().getPlayerStorage(sender).getData("currentDir", plugin.startupDir)).toURI().relativize(files.get(i).toURI()).getPath());
						nof++;
					}
				}
				// Optional arguments select a 1-based inclusive range: list 2 4 sets startId to 1
				// and endId to 4, printing the entries numbered 2 through 4. A number that fails
				// to parse keeps its default.
				int startId=0;
				int endId= ymlFiles.size();
				if(args.length >= 2){
					try{
						startId = Integer.parseInt(args[1])-1;
					}catch(Exception er){}
					if(args.length >= 3){
						try{
							endId = Integer.parseInt(args[2]);
						}catch(Exception er){}
					}
				}
				// Clamping keeps get(i) inside the list; a negative end, or a start at or beyond
				// the end such as list 5 with three files, leaves the loop empty.
				if(startId < 0){startId=0;}
				if(endId > ymlFiles.size()){endId = ymlFiles.size();}
				for(int i=startId; i<endId; i++){
					sender.sendMessage(ChatColor.GRAY+String.valueOf(i+1)+ChatColor.GREEN+": "+ChatColor.YELLOW+ymlFiles.get(i));
				}
				if(nof <= 0){
					sender.sendMessage(ChatColor.YELLOW+"No .yml file in current directory.");
				}
				return true;
			}else if((args.length >= 2) && (args[0].equalsIgnoreCase("edit") || args[0].equalsIgnoreCase("open") || args[0].equalsIgnoreCase("read"))){

				// Open, edit and read all resolve args[1] against the current directory and then
				// reject, in order, paths that escape it, do not exist, are not regular files or
				// lack a .yml suffix, reporting each case and returning true.
				File currentFolder = new File((String) plugin.getDataManager().getPlayerStorage(sender).getData("currentDir", plugin.startupDir));
				File file = new File(currentFolder.getPath(), args[1]);
				if(!isInsideFolder(currentFolder, file)){
					sender.sendMessage(ChatColor.AQUA+"\""+ChatColor.YELLOW+args[1]+ChatColor.AQUA+"\" is not in current directory.");
					return true;
				}
				if(!file.exists()){
					sender.sendMessage(ChatColor.AQUA+"\""+ChatColor.YELLOW+args[1]+ChatColor.AQUA+"\" is not exist.");
					return true;
				}
				if(!file.isFile()){
					sender.sendMessage(ChatColor.AQUA+"\""+ChatColor.YELLOW+args[1]+ChatColor.AQUA+"\" is not a file.");
					return true;
				}
				if(!file.getName().toLowerCase().endsWith(".yml")){
					sender.sendMessage(ChatColor.AQUA+"\""+ChatColor.YELLOW+args[1]+ChatColor.AQUA+"\" is not valid yml file.");
					return true;
				}
				// Resetting the stored file to a placeholder defeats readYML's same-file shortcut,
				// so reopening the file that is already open rereads it and replaces the sender's
				// YMLIO with a fresh one.
				plugin.getDataManager().getPlayerStorage(sender).setData("file", new File("tmp.yml"));
				try {
					// Printing happens only if reading succeeded; on an exception the sender gets
					// one of the messages below instead.
					readYML(sender, file, plugin.readYMLasNormal, false);
					printYMLData(sender);
				} catch (FileNotFoundException e) {
					sender.sendMessage(ChatColor.YELLOW+"[Error while reading] File not found.");
				} catch (IOException e) {
					sender.sendMessage(ChatColor.YELLOW+"[Error while reading] IO Error (May be I don't have permissions to access that file)");
				} catch (InvalidConfigurationException e) {
					sender.sendMessage(ChatColor.YELLOW+"[Error while reading] Invalid configuration. (Is it valid yml file?)");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("show")){

				// An empty fileData marks that no file is open, here as in set and save.
				if(((String) plugin.getDataManager().getPlayerStorage(sender).getData("fileData", "")).isEmpty()){
					sender.sendMessage(ChatColor.YELLOW+"No file opened.");
					return true;
				}
				printYMLData(sender);
				return true;
			}else if(args[0].equalsIgnoreCase("set")){

				// isPass ends up true only when setValueToPath actually wrote the value.
				boolean isPass = false;
				if(args.length >= 3){

					if(((String) plugin.getDataManager().getPlayerStorage(sender).getData("fileData", "")).isEmpty()){
						sender.sendMessage(ChatColor.YELLOW+"No file opened.");
						return true;
					}
					if(args.length >= 4){
						// Only the exact word force, ignoring case, in the fourth argument enables
						// forcing; any other fourth argument is ignored.
						if(args[3].equalsIgnoreCase("force")){
							isPass = setValueToPath(args, sender, commandLabel, true);
						}else{
							isPass = setValueToPath(args, sender, commandLabel, false);
						}
					}else{
						isPass = setValueToPath(args, sender, commandLabel, false);
					}
					if(isPass){
						// After saving, the file is reloaded with force so the cached fileData
						// reflects the written content rather than the rendering made before this
						// edit.
						if(plugin.saveOnSet){
							((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).save();
							try {
								readYML(sender, (File) plugin.getDataManager().getPlayerStorage(sender).getData("file", new File("tmp.yml")), plugin.readYMLasNormal, true);
							} catch (FileNotFoundException e) {
								sender.sendMessage(ChatColor.YELLOW+"[Error while setting] File not found.");
							} catch (IOException e) {
								sender.sendMessage(ChatColor.YELLOW+"[Error while setting] IO Error (May be I don't have permissions to access that file)");
							} catch (InvalidConfigurationException e) {
								sender.sendMessage(ChatColor.YELLOW+"[Error while setting] Invalid configuration. (Is it valid yml file?)");
							}
							sender.sendMessage(ChatColor.GREEN+"File saved.");
						}
						// Display does not depend on saving: with showOnSet on but saveOnSet off,
						// the printed text is the last rendering, which does not yet include this
						// change.
						if(plugin.showOnSet){
							printYMLData(sender);
						}
					}
					return true;
				}
				// Fewer than three arguments returns false to the caller, the only such case in
				// this method.
				return false;
			}else if(args.length >= 1 && (args[0].equalsIgnoreCase("style") || args[0].equalsIgnoreCase("format"))){
				// normal and node choose a style explicitly, any other second argument leaves the
				// setting as it is, and no argument toggles it. The flag lives on the shared
				// plugin, so it applies to every sender, and only to renderings made after the
				// change.
				if(args.length >= 2){
					if(args[1].equalsIgnoreCase("normal")){
						plugin.readYMLasNormal = true;
					}
					if(args[1].equalsIgnoreCase("node")){
						plugin.readYMLasNormal = false;
					}
				} else {
					plugin.readYMLasNormal = !plugin.readYMLasNormal;
				}
				if(plugin.readYMLasNormal){
					sender.sendMessage(ChatColor.GREEN+"YAML style now show as \""+ChatColor.YELLOW+"normal"+ChatColor.AQUA+"\"");
				} else {
					sender.sendMessage(ChatColor.GREEN+"YAML style now show as \""+ChatColor.YELLOW+"node"+ChatColor.AQUA+"\"");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("save")){
				// Saving writes the sender's YMLIO, then forces a reload so the cached rendering
				// and the YMLIO match the file just written.
				if(((String) plugin.getDataManager().getPlayerStorage(sender).getData("fileData", "")).isEmpty()){
					sender.sendMessage(ChatColor.YELLOW+"No file opened.");
					return true;
				}
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).save();
				try {
					readYML(sender, (File) plugin.getDataManager().getPlayerStorage(sender).getData("file", new File("tmp.yml")), plugin.readYMLasNormal, true);
				} catch (FileNotFoundException e) {
					sender.sendMessage(ChatColor.YELLOW+"[Error while saving] File not found.");
				} catch (IOException e) {
					sender.sendMessage(ChatColor.YELLOW+"[Error while saving] IO Error (May be I don't have permissions to access that file)");
				} catch (InvalidConfigurationException e) {
					sender.sendMessage(ChatColor.YELLOW+"[Error while saving] Invalid configuration. (Is it valid yml file?)");
				}
				sender.sendMessage(ChatColor.GREEN+"File saved.");
				return true;
			}
		}
		// Reached for unknown subcommands and for edit, open or read without a file name. Players
		// type commands with a leading slash and the console without one, so the hint adapts to
		// the sender.
		sender.sendMessage(ChatColor.YELLOW+"Command not available.");
		String slash = "";
		if(sender instanceof Player){
			slash = "/";
		}
		sender.sendMessage(ChatColor.GRAY+"For help, type \""+ChatColor.YELLOW+slash+"servermanagerhelp"+ChatColor.GRAY+"\".");
		return true;
	}

	/**
	 * Loads file into the sender's storage and renders it, unless it is already the stored file
	 * and force is false, in which case the cached rendering is kept as is. It stores the file
	 * first, then a fresh YMLIO, and then renders from that stored YMLIO, so after a normal return
	 * the three keys describe the same file.
	 */
	private static void readYML(CommandSender sender, File file, boolean asNormal, boolean force) throws FileNotFoundException, IOException, InvalidConfigurationException {
		if(((File) plugin.getDataManager().getPlayerStorage(sender).getData("file", new File("tmp.yml"))).equals(file)&&!force){
			return;
		}
		plugin.getDataManager().getPlayerStorage(sender).setData("file", file);
		plugin.getDataManager().getPlayerStorage(sender).setData("yml", new YMLIO(file));
		if(asNormal){
			// asNormal selects the indented tree form; otherwise the flat dotted-path form is
			// built, both starting from the empty root path.
			plugin.getDataManager().getPlayerStorage(sender).setData("fileData", readYMLNormal((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null), "", "", "", 0));
		}else{
			plugin.getDataManager().getPlayerStorage(sender).setData("fileData", readYMLNode((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null), "", "", 0));
		}
	}

	/**
	 * Flattens the configuration into one line per leaf, each showing the full dotted key, a type
	 * tag and the value, for example spawn.x: <Int>10. path is the real lookup key and pathStr its
	 * colored display form; id is the depth, which alternates key segments between aqua and blue.
	 */
	private static String readYMLNode(YMLIO yml, String path, String pathStr, int id){
		String data = "";
		String pathPrefix = "";
		String pathStrPrefix = "";
		if(!path.isEmpty()){pathPrefix = path+".";}
		if(!pathStr.isEmpty()){pathStrPrefix = pathStr+ChatColor.YELLOW+".";}
		// A section recurses into each direct child; a child that renders to nothing, such as an
		// empty section, adds neither a line nor a separator. An empty section therefore returns
		// an empty string itself.
		if(yml.getFileConfiguration().isConfigurationSection(path)){
			Set<String> keys = yml.getFileConfiguration().getConfigurationSection(path).getKeys(false);
			if(keys.size() > 0){
				for(String childKey : keys){
					String tmp = readYMLNode(yml, pathPrefix+childKey, pathStrPrefix+(id%2==0?ChatColor.AQUA:ChatColor.BLUE)+childKey, id+1);
					if(!tmp.isEmpty()){
						if(!data.isEmpty()){
							data += "\n";
						}
						data += tmp;
					}
				}
				return data;
			}
		}else{
			// Leaf values take the first type check that matches in this order, so the order
			// decides which tag a value gets.
			if(yml.getFileConfiguration().isBoolean(path)){
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <Boolean>"+ChatColor.WHITE+yml.getFileConfiguration().getBoolean(path);
			}else if(yml.getFileConfiguration().isDouble(path)){
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <Double>"+ChatColor.WHITE+yml.getFileConfiguration().getDouble(path);
			}else if(yml.getFileConfiguration().isInt(path)){
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <Int>"+ChatColor.WHITE+yml.getFileConfiguration().getInt(path);
			}else if(yml.getFileConfiguration().isLong(path)){
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <Long>"+ChatColor.WHITE+yml.getFileConfiguration().getLong(path);
			}else if(yml.getFileConfiguration().isString(path)){
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <String>"+ChatColor.WHITE+yml.getFileConfiguration().getString(path);
			}else if(yml.getFileConfiguration().isItemStack(path)){
				// ItemStack and OfflinePlayer values show only their material type or player name,
				// not their full contents.
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <ItemStack:"+yml.getFileConfiguration().getItemStack(path).getType().toString()+">";
			}else if(yml.getFileConfiguration().isOfflinePlayer(path)){
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <OfflinePlayer:"+yml.getFileConfiguration().getOfflinePlayer(path).getName()+">";
			}else if(yml.getFileConfiguration().isList(path)){
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" "+getList(yml.getFileConfiguration().getList(path));
			}else if(yml.getFileConfiguration().isSet(path)){
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <Set>";
			}else if(yml.getFileConfiguration().isVector(path)){
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <Vector>";
			}else{
				data += pathStr+ChatColor.GRAY+":"+ChatColor.YELLOW+" <Unknown Type>";
			}
		}
		return data;
	}

	/**
	 * Renders the configuration as an indented tree, two spaces per level: each key gets its own
	 * line, with a leaf's type tag and value on that same line and a section's children on the
	 * lines that follow. For a section a holding b: 5 the result is the line a followed by the
	 * line "  b: <Int>5", colors aside. id alternates key colors by depth as in readYMLNode.
	 */
	private static String readYMLNormal(YMLIO yml, String path, String prefix, String pathStr, int id){
		String data = "";
		if(yml.getFileConfiguration().isConfigurationSection(path)){
			Set<String> keys = yml.getFileConfiguration().getConfigurationSection(path).getKeys(false);
			if(keys.size() > 0){
				Object[] paths = keys.toArray();
				for(int i=0; i<paths.length; i++){
					// Newlines go only between keys, so the string has no trailing newline and
					// splits cleanly in printYMLData.
					if(i > 0){data += "\n";}
					data += prefix+(id%2==0?ChatColor.AQUA:ChatColor.BLUE)+paths[i].toString();
					String pathPrefix = "";
					String pathStrPrefix = "";
					if(!path.isEmpty()){pathPrefix = path+".";}
					if(!pathStr.isEmpty()){pathStrPrefix = pathStr+ChatColor.YELLOW+".";}
					// Each child is looked up by its full dotted path; only sections recurse, with
					// the indent grown by two spaces, and an empty child section leaves just its
					// key line.
					if(yml.getFileConfiguration().isConfigurationSection(pathPrefix+paths[i].toString())){
						String tmp = readYMLNormal(yml, pathPrefix+paths[i].toString(), prefix+"  ", pathStrPrefix+(id%2==0?ChatColor.AQUA:ChatColor.BLUE)+paths[i].toString(), id+1);
						if(!tmp.isEmpty()){
							data += "\n"+tmp;
						}
					}else{
						// Same type order and tags as readYMLNode, but appended after the bare key
						// instead of after a full path.
						if(yml.getFileConfiguration().isBoolean(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <Boolean>"+ChatColor.WHITE+yml.getFileConfiguration().getBoolean(pathPrefix+paths[i].toString());
						}else if(yml.getFileConfiguration().isDouble(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <Double>"+ChatColor.WHITE+yml.getFileConfiguration().getDouble(pathPrefix+paths[i].toString());
						}else if(yml.getFileConfiguration().isInt(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <Int>"+ChatColor.WHITE+yml.getFileConfiguration().getInt(pathPrefix+paths[i].toString());
						}else if(yml.getFileConfiguration().isLong(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <Long>"+ChatColor.WHITE+yml.getFileConfiguration().getLong(pathPrefix+paths[i].toString());
						}else if(yml.getFileConfiguration().isString(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <String>"+ChatColor.WHITE+yml.getFileConfiguration().getString(pathPrefix+paths[i].toString());
						}else if(yml.getFileConfiguration().isItemStack(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <ItemStack:"+yml.getFileConfiguration().getItemStack(pathPrefix+paths[i].toString()).getType().toString()+">";
						}else if(yml.getFileConfiguration().isOfflinePlayer(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <OfflinePlayer:"+yml.getFileConfiguration().getOfflinePlayer(pathPrefix+paths[i].toString()).getName()+">";
						}else if(yml.getFileConfiguration().isList(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" "+getList(yml.getFileConfiguration().getList(pathPrefix+paths[i].toString()));
						}else if(yml.getFileConfiguration().isSet(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <Set>";
						}else if(yml.getFileConfiguration().isVector(pathPrefix+paths[i].toString())){
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <Vector>";
						}else{
							data += ChatColor.GRAY+":"+ChatColor.YELLOW+" <Unknown Type>";
						}
					}
				}
				return data;
			}
		}
		return data;
	}

	/**
	 * Parses args[2] into a typed value, compares it with the type already stored at the resolved
	 * path, and writes it on a match or unconditionally when force is set. Returns true only when
	 * the value was written; otherwise it reports an unparseable value, a type mismatch or a
	 * missing path and returns false without writing.
	 */
	public static boolean setValueToPath(String[] args, CommandSender sender, String commandLabel, boolean force){

		String fromType="", toType="";
		// The limit of 2 splits only at the first colon, so a value containing colons, as in
		// s:a:b, keeps a:b whole as the value.
		String[] data = args[2].split(":", 2);
		Object setData = null;
		String realPath = ((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getPath(args[1]);
		// Without a type prefix, the word null yields a null value, a bracketed value becomes a
		// list of strings, and anything else is stored as a string.
		if(data.length == 1){
			if(data[0].equalsIgnoreCase("null")){
				setData = null;
				fromType = "null";
			}else{
				if(data[0].startsWith("[") && data[0].endsWith("]")){
					// List
					String[] listData = data[0].substring(1, data[0].length()-1).split(",");
					try{
						List<String> list = new ArrayList<String>();
						for(String lstData : listData){
							list.add(lstData);
						}
						setData = list;
						fromType = "StringList";
					}catch(Exception er){
						sender.sendMessage(ChatColor.YELLOW+"Invalid data type.");
						return false;
					}
				}else{
					setData = data[0];
					fromType = "String";
				}
			}
		}else{
			// With a prefix, b, d, i and l parse a scalar, and a failed parse leaves passType
			// false. Any other prefix, f included, keeps the text unparsed as an Object, so
			// s:hello stores the string hello and f:1.5 stores the string 1.5.
			boolean passType = false;
			String dataType = data[0];
			if(dataType.equalsIgnoreCase("b")){
				try{
					// Boolean.parseBoolean never throws: any text other than true, ignoring case,
					// becomes false.
					setData = Boolean.parseBoolean(data[1]);
					fromType = "Boolean";
					passType = true;
				}catch(Exception er){
				}
			}else if(dataType.equalsIgnoreCase("d")){
				try{
					setData = Double.parseDouble(data[1]);
					fromType = "Double";
					passType = true;
				}catch(Exception er){}
			}else if(dataType.equalsIgnoreCase("i")){
				try{
					setData = Integer.parseInt(data[1]);
					fromType = "Integer";
					passType = true;
				}catch(Exception er){}
			}else if(dataType.equalsIgnoreCase("l")){
				try{
					setData = Long.parseLong(data[1]);
					fromType = "Long";
					passType = true;
				}catch(Exception er){}
			}else{
				setData = data[1];
				fromType = "Object";
				passType = true;
			}
			boolean passListType = false;
			// A bracketed value replaces the scalar result with a typed list, and here f is
			// accepted too. For i:[1,2] the scalar parse fails but the list parse succeeds, giving
			// an IntegerList; for i:[1,x] both fail and the value is rejected below.
			if(data[1].startsWith("[") && data[1].endsWith("]")){
				// List
				String[] listData = data[1].substring(1, data[1].length()-1).split(",");
				if(dataType.equalsIgnoreCase("b")){
					try{
						List<Boolean> list = new ArrayList<Boolean>();
						for(String lstData : listData){
							list.add(Boolean.parseBoolean(lstData));
						}
						setData = list;
						fromType = "BooleanList";
						passListType = true;
					}catch(Exception er){}
				}else if(dataType.equalsIgnoreCase("d")){
					try{
						List<Double> list = new ArrayList<Double>();
						for(String lstData : listData){
							list.add(Double.parseDouble(lstData));
						}
						setData = list;
						fromType = "DoubleList";
						passListType = true;
					}catch(Exception er){}
				}else if(dataType.equalsIgnoreCase("i")){
					try{
						List<Integer> list = new ArrayList<Integer>();
						for(String lstData : listData){
							list.add(Integer.parseInt(lstData));
						}
						setData = list;
						fromType = "IntegerList";
						passListType = true;
					}catch(Exception er){}
				}else if(dataType.equalsIgnoreCase("l")){
					try{
						List<Long> list = new ArrayList<Long>();
						for(String lstData : listData){
							list.add(Long.parseLong(lstData));
						}
						setData = list;
						fromType = "LongList";
						passListType = true;
					}catch(Exception er){}
				}else if(dataType.equalsIgnoreCase("f")){
					try{
						List<Float> list = new ArrayList<Float>();
						for(String lstData : listData){
							list.add(Float.parseFloat(lstData));
						}
						setData = list;
						fromType = "FloatList";
						passListType = true;
					}catch(Exception er){}
				}else{
					// Any other prefix gives a list of the raw element strings.
					try{
						List<Object> list = new ArrayList<Object>();
						for(String lstData : listData){
							list.add(lstData);
						}
						setData = list;
						fromType = "List";
						passListType = true;
					}catch(Exception er){}
				}
			}
			// At least one of the scalar parse or the list parse must have succeeded.
			if(!(passType || passListType)){
				sender.sendMessage(ChatColor.YELLOW+"Invalid data type.");
				return false;
			}
		}
		// Each branch names the existing type in toType for the messages and writes setData only
		// if its class matches or force is set. Sections, ItemStacks, OfflinePlayers and vectors
		// accept only forced writes, as does a path that matches no check, such as a new key.
		boolean differentType = false;
		if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isConfigurationSection(realPath)){
			// Replacing a whole section always needs force
			differentType = true;
			toType = "ConfigurationSection";
			if(force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isBoolean(realPath)){
			toType = "Boolean";
			if((setData instanceof Boolean) || force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isDouble(realPath)){
			toType = "Double";
			if((setData instanceof Double) || force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isInt(realPath)){
			// Matching is by Java class: d:5 over an Integer is a Double, and a plain 25566 over
			// an Integer is a String, so both need force.
			toType = "Integer";
			if((setData instanceof Integer) || force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isLong(realPath)){
			toType = "Long";
			if((setData instanceof Long) || force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isString(realPath)){
			toType = "String";
			if((setData instanceof String) || force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isItemStack(realPath)){
			toType = "ItemStack";
			if(force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isOfflinePlayer(realPath)){
			toType = "OfflinePlayer";
			if(force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isList(realPath)){
			toType = "List";
			if((setData instanceof List) || force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isSet(realPath)){
			toType = "Set";
			if(force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).getFileConfiguration().isVector(realPath)){
			toType = "Vector";
			if(force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}else{
			// With no existing type to name, toType here follows the new value instead.
			if(setData instanceof List){
				toType = "List";
			}else{
				toType = "Object";
			}
			if(force){
				((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).set(realPath, setData);
			}else{
				differentType = true;
			}
		}
		// Refused writes end here; contains tells an existing value of another type apart from a
		// missing path, and the suggested command repeats the first three arguments with force
		// appended.
		if(differentType && !force){
			if(((YMLIO) plugin.getDataManager().getPlayerStorage(sender).getData("yml", null)).contains(realPath)){
				sender.sendMessage(ChatColor.YELLOW+"Different data type found!");
				sender.sendMessage(ChatColor.AQUA+"You are setting \""+ChatColor.YELLOW+fromType+ChatColor.AQUA+"\" as \""+ChatColor.YELLOW+toType+ChatColor.AQUA+"\".");
			}else{
				sender.sendMessage(ChatColor.YELLOW+"Path not found!");
				sender.sendMessage(ChatColor.AQUA+"Do you want to create a new \""+ChatColor.YELLOW+fromType+ChatColor.AQUA+"\" for this path?");
			}
			String slash = "";
			if(sender instanceof Player){
				slash = "/";
			}
			sender.sendMessage(ChatColor.AQUA+"Type \""+ChatColor.YELLOW+slash+commandLabel+" "+args[0]+" "+args[1]+" "+args[2]+" force"+ChatColor.AQUA+"\" to force set the value.");
			return false;
		}else{
			// Reached when the value was written, either because the types matched or because
			// force was given.
			sender.sendMessage(ChatColor.GREEN+"Value set.");
		}
		return true;
	}

}
