/*
 * Renders a tree of help pages for the plugin's command groups as coloured chat messages sent
 * straight to the CommandSender, choosing a page from the first and second arguments.
 * processCommand walks a chain of case-insensitive string checks. No arguments gives the root list
 * of groups. One argument gives the subcommand list of the file, YML or plugin group, or the list
 * of data types. Two arguments give one subcommand's usage or one type's description. Each page
 * ends with a hint built from the command label, a slash for players only, and mergeString's echo
 * of the arguments; any request no branch answers ends at a shared fallback that points one level
 * up the tree.
 */
package me.galnedor.SMP;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Every member is static, so callers reach processCommand through the class name with no instance;
 * mergeString is private and serves only the hint and header lines here.
 */
public class Help {
	public static SMP plugin;

	/**
	 * Joins the array with single spaces. With noLast true the final element is dropped and, if
	 * anything remains, one space is put in front, so the result can be appended straight after a
	 * command label. Examples: {"fm","ls"} gives "fm ls" when noLast is false and " fm" when it is
	 * true; a one-element array with noLast true gives the empty string; an empty array gives the
	 * empty string either way.
	 */
	private static String mergeString(String[] strings, boolean noLast) {
		String outstr = "";
		for (int i = 0; i < strings.length; i++) {
			String str = strings[i];
			// Stops at the last index when noLast is set, so for length n only indices 0 to n-2
			// are joined, and for length 1 nothing is joined at all.
			if (noLast && i == strings.length - 1) {
				break;
			}
			// A space is added only once something has been written, which keeps the first element
			// at the start and puts exactly one space before each later element.
			if (!outstr.isEmpty()) {
				outstr += " ";
			}
			outstr += str;
		}
		// The leading space lets the fallback hint write commandLabel + mergeString(args, true)
		// with no separator of its own: {"fm","zzz"} gives " fm" and so "help fm", while a
		// one-element array gives "" and so just "help", with no trailing space.
		if (!outstr.isEmpty() && noLast) {
			return " " + outstr;
		}
		return outstr;
	}

	/**
	 * Prints one help page to sender for the words typed after commandLabel and returns true on
	 * every path, the fallback included. args must be non-null because its length is read at once,
	 * but it may be empty. Arguments after the second never affect which page is chosen, though
	 * they still appear in the header echo.
	 */
	public static boolean processCommand(CommandSender sender, String commandLabel, String[] args) {
		// Players type commands in chat with a leading slash while other senders, such as the
		// server console, type them without one, so every hint built with slash shows the form
		// that this sender would type.
		String slash = "";
		if (sender instanceof Player) {
			slash = "/";
		}
		// Every page opens with this three-line banner echoing the request; for commandLabel help
		// and args {"fm","ls"} a player sees "Help: /help fm ls".
		sender.sendMessage(ChatColor.GRAY + "================");
		sender.sendMessage(ChatColor.GREEN + "Help: " + ChatColor.YELLOW + slash
				+ commandLabel + " " + mergeString(args, false));
		sender.sendMessage(ChatColor.GRAY + "================");
		// An empty args array is the root of the tree: list the five words that the later branches
		// test as args[0], with each alias after a slash.
		if (args.length == 0) {
			sender.sendMessage(ChatColor.GRAY + "Command = Description");
			sender.sendMessage(ChatColor.BLUE + "servermanager/smp"
					+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Server Manager commands");
			sender.sendMessage(ChatColor.BLUE + "filemanager/fm"
					+ ChatColor.GREEN + " = " + ChatColor.AQUA + "File Manager commands");
			sender.sendMessage(ChatColor.BLUE + "ymlconfigurator/yml"
					+ ChatColor.GREEN + " = " + ChatColor.AQUA + "YML Configurator commands");
			sender.sendMessage(ChatColor.BLUE + "pluginmanager/pm"
					+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Plugin Manager commands");
			sender.sendMessage(ChatColor.BLUE + "types"
					+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Data types");
			sender.sendMessage(ChatColor.GRAY + "================");
			// The <command> placeholder tells the sender to add one of the group words listed
			// above after the label.
			sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
					+ slash + commandLabel + " " + mergeString(args, false)
					+ " <command>" + ChatColor.AQUA
					+ "\" for more details");
			sender.sendMessage(ChatColor.GRAY + "================");
			return true;
		}
		// Reached only when at least one argument exists, so args[0] can be read; inside each
		// group args[1] is read only after that group's own length check.
		if (args.length >= 1) {
			// The types pages describe the placeholder words used in the usage lines of the other
			// groups. Hints elsewhere send users here as "types <name>", so every name used in
			// those hints must match one of the checks below.
			if (args[0].equalsIgnoreCase("types")) {
				// With only "types" given, list the type names; entries shown with a slash, such
				// as directory/dir and style/format, are each accepted under both spellings by the
				// checks below.
				if (args.length < 2) {
					sender.sendMessage(ChatColor.GRAY + "Type = Description");
					sender.sendMessage(ChatColor.BLUE + "filter"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Filter");
					sender.sendMessage(ChatColor.BLUE + "limit"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Limit");
					sender.sendMessage(ChatColor.BLUE + "file"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "File");
					sender.sendMessage(ChatColor.BLUE + "directory/dir"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Directory");
					sender.sendMessage(ChatColor.BLUE + "zip"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Zip");
					sender.sendMessage(ChatColor.BLUE + "url"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "URL");
					sender.sendMessage(ChatColor.BLUE + "node"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "YML Node");
					sender.sendMessage(ChatColor.BLUE + "value"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Data value");
					sender.sendMessage(ChatColor.BLUE + "style/format"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Style");
					sender.sendMessage(ChatColor.BLUE + "plugin"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Plugin");
					sender.sendMessage(ChatColor.GRAY + "================");
					// Here args is exactly {"types"}, so mergeString yields "types" and the hint
					// reads, for example, "/help types <type>".
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " "
							+ mergeString(args, false) + " <type>"
							+ ChatColor.AQUA
							+ "\" for more details");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Each type check returns on a match. A second word that matches none of them
				// leaves this block, matches none of the group words tested after it, and so
				// reaches the fallback, whose hint points back to the types list.
				if (args[1].equalsIgnoreCase("filter")) {
					sender.sendMessage(ChatColor.RED + "FILTER:");
					// Shows the three single-letter flags first, then the two-number range that
					// the limit page also describes.
					sender.sendMessage(ChatColor.YELLOW + " -f");
					sender.sendMessage(ChatColor.AQUA + "   File filter" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Show only file*");
					sender.sendMessage(ChatColor.YELLOW + " -d");
					sender.sendMessage(ChatColor.AQUA + "   Directory filter" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Show only directory*");
					sender.sendMessage(ChatColor.YELLOW + " -h");
					sender.sendMessage(ChatColor.AQUA + "   Hidden filter" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Show hidden files/directories");
					sender.sendMessage(ChatColor.YELLOW
							+ " [StartNumber] [EndNumber]");
					sender.sendMessage(ChatColor.AQUA + "   Limit filter" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Limit output files/directories");
					sender.sendMessage(ChatColor.GREEN
							+ "*Specified many of these filters will use the last one");
					sender.sendMessage(ChatColor.GRAY + "================");
					// Type pages end by pointing to the bare label, which shows the root list,
					// rather than back to the types list.
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Repeats the bracketed two-number form that the filter page calls the limit
				// filter; the yml list usage page links here with "types limit".
				if (args[1].equalsIgnoreCase("limit")) {
					sender.sendMessage(ChatColor.RED + "LIMIT: "
							+ ChatColor.YELLOW + "[StartNumber] [EndNumber]");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   Limit consists of start number and end number");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Linked from the select, remove, download, move and copy usage pages of the file
				// group, from yml edit and from the plugin group's load page.
				if (args[1].equalsIgnoreCase("file")) {
					sender.sendMessage(ChatColor.RED + "FILE:");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   File name consists of file name and file extension");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Both spellings reach this page; the select, changedir, makedir, remove, move and
				// copy pages of the file group link here with the long form "types directory".
				if (args[1].equalsIgnoreCase("directory")
						|| args[1].equalsIgnoreCase("dir")) {
					sender.sendMessage(ChatColor.RED + "DIRECTORY:");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Directory name consists of directory name "
							+ "with/without parent directory name");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Only the unzip usage page of the file group links here.
				if (args[1].equalsIgnoreCase("zip")) {
					sender.sendMessage(ChatColor.RED + "ZIP:");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   File ends with .zip. Inside, contains files and directories");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Linked from the download usage page of the file group through "types url".
				if (args[1].equalsIgnoreCase("url")) {
					sender.sendMessage(ChatColor.RED + "URL:");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   A path consists of protocal, host name and file path");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Linked from the yml set usage page through "types node".
				if (args[1].equalsIgnoreCase("node")) {
					sender.sendMessage(ChatColor.RED + "NODE:");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   A .yml file node consists of node name "
							+ "with/without parent node name");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Describes the notation for values given to yml set: plain text, a bracketed
				// comma-separated list, or a one-letter type prefix and a colon before a single
				// value or before a list. The single-value prefixes are b, d, i and l, and the
				// list form adds f.
				if (args[1].equalsIgnoreCase("value")) {
					sender.sendMessage(ChatColor.RED + "VALUE:");
					sender.sendMessage(ChatColor.YELLOW + " null" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Set to this will delete node");
					sender.sendMessage(ChatColor.YELLOW + " VALUE"
									+ ChatColor.GREEN + " = "
									+ ChatColor.LIGHT_PURPLE + "String");
					sender.sendMessage(ChatColor.YELLOW + " [VALUE,VALUE,...]"
									+ ChatColor.GREEN + " = "
									+ ChatColor.LIGHT_PURPLE + "String list");
					sender.sendMessage(ChatColor.YELLOW + " TYPE:VALUE" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Set type-specific value. Type can be...");
					sender.sendMessage(ChatColor.YELLOW + "   b" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Boolean");
					sender.sendMessage(ChatColor.YELLOW + "   d" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Double");
					sender.sendMessage(ChatColor.YELLOW + "   i" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Integer");
					sender.sendMessage(ChatColor.YELLOW + "   l" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Long");
					sender.sendMessage(ChatColor.AQUA + "   otherwise will be "
							+ ChatColor.LIGHT_PURPLE + "Object");
					sender.sendMessage(ChatColor.YELLOW + " TYPE:[VALUE,VALUE,...]"
							+ ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Set type-specific list.");
					sender.sendMessage(ChatColor.YELLOW + "   b" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Boolean list");
					sender.sendMessage(ChatColor.YELLOW + "   d" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Double list");
					sender.sendMessage(ChatColor.YELLOW + "   i" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Integer list");
					sender.sendMessage(ChatColor.YELLOW + "   l" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Long list");
					sender.sendMessage(ChatColor.YELLOW + "   f" + ChatColor.GREEN + " = "
							+ ChatColor.LIGHT_PURPLE + "Float list");
					sender.sendMessage(ChatColor.AQUA + "   otherwise will be "
							+ ChatColor.LIGHT_PURPLE + "List");
					sender.sendMessage(ChatColor.GREEN + "*VALUE = Entered data");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// The yml style page links here using whichever of the two words the sender typed,
				// so both words must stay accepted by this check.
				if (args[1].equalsIgnoreCase("style")
						|| args[1].equalsIgnoreCase("format")) {
					// The heading repeats the word the sender used, in upper case, so "types
					// format" is titled FORMAT: and "types Style" is titled STYLE:.
					sender.sendMessage(ChatColor.RED + args[1].toUpperCase() + ":");
					sender.sendMessage(ChatColor.YELLOW + " normal");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   Show as normal .yml file contents");
					sender.sendMessage(ChatColor.YELLOW + " node");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   Show as .yml nodes with its value");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Linked from the enable, disable, reload, unload and remove usage pages of the
				// plugin group.
				if (args[1].equalsIgnoreCase("plugin")) {
					sender.sendMessage(ChatColor.RED + "PLUGIN:");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   Plugin name which already loaded");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
			}
			if (args[0].equalsIgnoreCase("servermanager")
					|| args[0].equalsIgnoreCase("smp")) {
				sender.sendMessage(ChatColor.GRAY + "Command = Description");
			}
			// File group: with no subcommand, list the subcommands; otherwise show the usage page
			// of the one named in args[1], with every alias matched case-insensitively.
			if (args[0].equalsIgnoreCase("filemanager") || args[0].equalsIgnoreCase("fm")) {
				if (args.length < 2) {
					sender.sendMessage(ChatColor.GRAY + "Command = Description");
					sender.sendMessage(ChatColor.BLUE + "list/ls"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "List all files and directories");
					sender.sendMessage(ChatColor.BLUE + "select/sel"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Select file or directory");
					sender.sendMessage(ChatColor.BLUE + "changedir/cd"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Change current directory");
					sender.sendMessage(ChatColor.BLUE + "makedir/mkdir"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Create new directory");
					sender.sendMessage(ChatColor.BLUE + "remove/rm/delete/del"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Remove file or directory");
					sender.sendMessage(ChatColor.BLUE + "unzip"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Unzip .zip file");
					sender.sendMessage(ChatColor.BLUE + "download/dl"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Download file to current directory");
					sender.sendMessage(ChatColor.BLUE + "move/mv"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Move file or directory");
					sender.sendMessage(ChatColor.BLUE + "copy/cp"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Copy file or directory");
					sender.sendMessage(ChatColor.BLUE + "toggle"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Toggle file management mode");
					sender.sendMessage(ChatColor.GRAY + "================");
					// args holds exactly one element here, the group word as typed, so the hint
					// reads, for example, "/help fm <command>" or "/help filemanager <command>".
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " "
							+ mergeString(args, false) + " <command>"
							+ ChatColor.AQUA
							+ "\" for more details");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Usage lines in all three groups echo args[0] and args[1] exactly as typed and
				// always begin with a slash, unlike the hints, which use the label and the
				// sender-dependent slash; "/fm ls" and "/filemanager list" are both possible.
				if (args[1].equalsIgnoreCase("list")
						|| args[1].equalsIgnoreCase("ls")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " [Filter] [Filter]...");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   List all files and directories in current directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					// The words in a hint must match a check in the types block; "types filter"
					// resolves to the filter page.
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types filter"
							+ ChatColor.AQUA
							+ "\" for more details in filter");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// The usage shows that several names may follow, and either kind may be named, so
				// the page links to both the file and the directory type pages.
				if (args[1].equalsIgnoreCase("select")
						|| args[1].equalsIgnoreCase("sel")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <FileName/Directory> <FileName/Directory>...");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Select files and/or directories");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types file"
							+ ChatColor.AQUA
							+ "\" for more details in file name");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types directory"
							+ ChatColor.AQUA
							+ "\" for more details in directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Takes a single <Directory> operand and links only to the directory type page.
				if (args[1].equalsIgnoreCase("changedir")
						|| args[1].equalsIgnoreCase("cd")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <Directory>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Change current directory to specified directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types directory"
							+ ChatColor.AQUA
							+ "\" for more details in directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Same shape as changedir; only the description line differs.
				if (args[1].equalsIgnoreCase("makedir")
						|| args[1].equalsIgnoreCase("mkdir")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <Directory>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   Create a new directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types directory"
							+ ChatColor.AQUA
							+ "\" for more details in directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Four aliases reach this page, and the usage echo prints whichever one was typed,
				// e.g. "/fm del <FileName/Directory>".
				if (args[1].equalsIgnoreCase("remove")
						|| args[1].equalsIgnoreCase("rm")
						|| args[1].equalsIgnoreCase("delete")
						|| args[1].equalsIgnoreCase("del")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <FileName/Directory>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Remove specified file or directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types file"
							+ ChatColor.AQUA
							+ "\" for more details in file name");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types directory"
							+ ChatColor.AQUA
							+ "\" for more details in directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// The unzip page is the only page in this group that links to the zip type.
				if (args[1].equalsIgnoreCase("unzip")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <ZipFile>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Extract specified .zip file to current directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types zip"
							+ ChatColor.AQUA
							+ "\" for more details in zip file");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Download shows a required URL and an optional file name, so it links to both the
				// url and the file type pages.
				if (args[1].equalsIgnoreCase("download")
						|| args[1].equalsIgnoreCase("dl")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <URL> [FileName]");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Download file from URL to current directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types url"
							+ ChatColor.AQUA
							+ "\" for more details in URL");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types file"
							+ ChatColor.AQUA
							+ "\" for more details in file name");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Move and copy share the same two-name usage and the same two links; they differ
				// only in the description line.
				if (args[1].equalsIgnoreCase("move")
						|| args[1].equalsIgnoreCase("mv")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <FileName/Directory> <FileName/Directory>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Move specified file or directory to target file or directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types file"
							+ ChatColor.AQUA
							+ "\" for more details in file name");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types directory"
							+ ChatColor.AQUA
							+ "\" for more details in directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				if (args[1].equalsIgnoreCase("copy")
						|| args[1].equalsIgnoreCase("cp")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <FileName/Directory> <FileName/Directory>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Copy specified file or directory as target file or directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types file"
							+ ChatColor.AQUA
							+ "\" for more details in file name");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types directory"
							+ ChatColor.AQUA
							+ "\" for more details in directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Toggle takes no operands, so its usage is just the echoed words, and the footer
				// points back to the root list instead of to a type page.
				if (args[1].equalsIgnoreCase("toggle")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1]);
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Toggle file management mode");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
			}
			// YML group, built like the file group: with no subcommand it lists them, otherwise
			// each alias set gets its own usage page.
			if (args[0].equalsIgnoreCase("ymlconfigurator")
					|| args[0].equalsIgnoreCase("yml")) {
				if (args.length < 2) {
					sender.sendMessage(ChatColor.GRAY + "Command = Description");
					sender.sendMessage(ChatColor.BLUE + "list/ls"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "List all .yml files");
					sender.sendMessage(ChatColor.BLUE + "edit/open/read"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Open .yml file");
					sender.sendMessage(ChatColor.BLUE + "show"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Show contents of file");
					sender.sendMessage(ChatColor.BLUE + "set"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Set value to node");
					sender.sendMessage(ChatColor.BLUE + "save"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Save contents to file");
					sender.sendMessage(ChatColor.BLUE + "style/format"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Set how to show contents of file");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " "
							+ mergeString(args, false) + " <command>"
							+ ChatColor.AQUA
							+ "\" for more details");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// The optional [Limit] operand is why this page links to the limit type page.
				if (args[1].equalsIgnoreCase("list")
						|| args[1].equalsIgnoreCase("ls")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " [Limit]");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   List all .yml files in Plugins folder");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types limit"
							+ ChatColor.AQUA
							+ "\" for more details in limit");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// Three aliases reach this page; it links to the file type page for its file name
				// operand.
				if (args[1].equalsIgnoreCase("edit")
						|| args[1].equalsIgnoreCase("open")
						|| args[1].equalsIgnoreCase("read")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <FileName>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Open specified .yml file in current directory");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types file"
							+ ChatColor.AQUA
							+ "\" for more details in file name");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// show and save take no operands, so, like toggle, they point back to the root
				// list.
				if (args[1].equalsIgnoreCase("show")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1]);
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Show contents of opened .yml file");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// set links to both of its operand types, node then value, in the order they
				// appear in the usage.
				if (args[1].equalsIgnoreCase("set")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <Node> <Value>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Set value to specified node");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types node"
							+ ChatColor.AQUA
							+ "\" for more details in node");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types value"
							+ ChatColor.AQUA
							+ "\" for more details in value");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				if (args[1].equalsIgnoreCase("save")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1]);
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Save all changes to file");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// The type link reuses args[1], so "yml format" links to "types format" and "yml
				// style" links to "types style". The types style check accepts both words, and its
				// heading follows the word chosen.
				if (args[1].equalsIgnoreCase("style")
						|| args[1].equalsIgnoreCase("format")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <Style>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Set how to display contents of file");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types " + args[1]
							+ ChatColor.AQUA
							+ "\" for more details in " + args[1]);
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
			}
			// Plugin group, same structure; every subcommand page links to a type page except
			// list, which points to the root list.
			if (args[0].equalsIgnoreCase("pluginmanager") || args[0].equalsIgnoreCase("pm")) {
				if (args.length < 2) {
					sender.sendMessage(ChatColor.GRAY + "Command = Description");
					sender.sendMessage(ChatColor.BLUE + "list/ls"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "List all plugins");
					sender.sendMessage(ChatColor.BLUE + "enable/run"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Enable plugin");
					sender.sendMessage(ChatColor.BLUE + "disable"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Disable plugin");
					sender.sendMessage(ChatColor.BLUE + "reload/restart"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Reload plugin");
					sender.sendMessage(ChatColor.BLUE + "load/install/update"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Load/Install plugin");
					sender.sendMessage(ChatColor.BLUE + "unload"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Unload plugin");
					sender.sendMessage(ChatColor.BLUE + "remove/uninstall"
							+ ChatColor.GREEN + " = " + ChatColor.AQUA + "Uninstall plugin");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " "
							+ mergeString(args, false) + " <command>"
							+ ChatColor.AQUA
							+ "\" for more details");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// list takes no operand, so its footer is the pointer to the root list.
				if (args[1].equalsIgnoreCase("list")
						|| args[1].equalsIgnoreCase("ls")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1]);
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   List all loaded plugins");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + ChatColor.AQUA
							+ "\" for another help");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// enable, disable, reload, unload and remove share the single <PluginName> operand
				// and the link to the plugin type page.
				if (args[1].equalsIgnoreCase("enable")
						|| args[1].equalsIgnoreCase("run")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <PluginName>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   Enable specified plugin");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types plugin"
							+ ChatColor.AQUA
							+ "\" for more details in plugin name");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				if (args[1].equalsIgnoreCase("disable")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <PluginName>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   Disable specified plugin");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types plugin"
							+ ChatColor.AQUA
							+ "\" for more details in plugin name");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				if (args[1].equalsIgnoreCase("reload")
						|| args[1].equalsIgnoreCase("restart")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <PluginName>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Reload (disable and enable) specified plugin");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types plugin"
							+ ChatColor.AQUA
							+ "\" for more details in plugin name");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// load, install and update take a file name rather than a plugin name, so this
				// page says <FileName> and links to the file type page.
				if (args[1].equalsIgnoreCase("load")
						|| args[1].equalsIgnoreCase("install")
						|| args[1].equalsIgnoreCase("update")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <FileName>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE
							+ "   Load plugin from specified .jar file");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types file"
							+ ChatColor.AQUA
							+ "\" for more details in file name");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				if (args[1].equalsIgnoreCase("unload")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <PluginName>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   Unload specified plugin");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types plugin"
							+ ChatColor.AQUA
							+ "\" for more details in plugin name");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
				// "remove" is also an alias in the file group, but the args[0] check decides which
				// block is searched, so "pm remove" lands here and "fm remove" lands on the file
				// page.
				if (args[1].equalsIgnoreCase("remove")
						|| args[1].equalsIgnoreCase("uninstall")) {
					sender.sendMessage(ChatColor.RED + "Usage: " + ChatColor.YELLOW
							+ "/" + args[0] + " " + args[1] + " <PluginName>");
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "   Uninstall specified plugin");
					sender.sendMessage(ChatColor.GRAY + "================");
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " types plugin"
							+ ChatColor.AQUA
							+ "\" for more details in plugin name");
					sender.sendMessage(ChatColor.GRAY + "================");
					return true;
				}
			}
		}
		// Fallback for every request that no branch returned on: an unknown first word, or an
		// unknown second word under a known group or under types.
		sender.sendMessage(ChatColor.YELLOW + "Help not available.");
		sender.sendMessage(ChatColor.GRAY + "================");
		// mergeString with noLast drops the last argument and adds its own leading space, so the
		// hint goes one level up: {"fm","zzz"} gives "/help fm", {"types","x"} gives "/help
		// types", and a single unknown word gives just "/help", the root list.
		sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
				+ slash + commandLabel + mergeString(args, true) + ChatColor.AQUA
				+ "\" for help");
		sender.sendMessage(ChatColor.GRAY + "================");
		// Returns true here as well, so a missing page is reported only by the message above and
		// never through the return value.
		return true;
	}
}
