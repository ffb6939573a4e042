/*
 * Handles file-management subcommands sent by a player or the console: toggling a chat-driven
 * mode, listing, selecting, changing directory, making, deleting, unzipping, downloading, moving
 * and copying. processCommand dispatches on args[0] in three groups gated by how many arguments
 * follow, so a subcommand given too few operands falls through to the help message at the end.
 * Per-sender state is kept in the plugin's data manager under "currentDir" and "selectList", and
 * every name is resolved against the current directory, with plugin.startupDir as the fallback.
 * When plugin.useASyncOperations is set, work is handed off together with one of the nested
 * listeners, which report the outcome later; otherwise the returned code is turned into a message
 * at once.
 */
package me.galnedor.SMP;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import me.galnedor.Util.DownloadListener;
import me.galnedor.Util.DownloadReturnCode;
import me.galnedor.Util.Downloader;
import me.galnedor.Util.FileListener;
import me.galnedor.Util.FileReturnCode;
import me.galnedor.Util.FileUtil;
import me.galnedor.Util.UnzipListener;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FileManager {

	/**
	 * Shared by every call and dereferenced by each subcommand branch, so it must be assigned
	 * before the first command is processed.
	 */
	public static SMP plugin;

	/**
	 * Reports an asynchronous copy: NOT_EXIST names the source, ALREADY_EXIST names the
	 * destination, and any other failure code gets a generic error naming the source.
	 */
	private static class CopyListener implements FileListener {

		public void onFailed(CommandSender sender, File source, File dest,
				FileReturnCode frc) {
			if (frc == FileReturnCode.NOT_EXIST)
				sender.sendMessage(ChatColor.AQUA + "\""
						+ ChatColor.YELLOW + source.getName() + ChatColor.AQUA
						+ "\" not existed.");
			else if (frc == FileReturnCode.ALREADY_EXIST)
				sender.sendMessage(ChatColor.AQUA + "\""
						+ ChatColor.YELLOW + dest.getName() + ChatColor.AQUA
						+ "\" already existed.");
			else
				sender.sendMessage(ChatColor.AQUA
						+ "Error while copying \"" + ChatColor.YELLOW
						+ source.getName() + ChatColor.AQUA + "\"...");
		}

		public void onSuccess(CommandSender sender, File source, File dest,
				FileReturnCode frc) {
			sender.sendMessage(ChatColor.GREEN + "\""
					+ ChatColor.YELLOW + source.getName() + ChatColor.GREEN
					+ "\" was copied.");
		}

	}

	/**
	 * Reports an asynchronous delete; with no ALREADY_EXIST case, every failure other than
	 * NOT_EXIST gets the generic removal message.
	 */
	private static class DeleteListener implements FileListener {

		public void onFailed(CommandSender sender, File source, File dest,
				FileReturnCode frc) {
			if (frc == FileReturnCode.NOT_EXIST)
				sender.sendMessage(ChatColor.AQUA + "\""
						+ ChatColor.YELLOW + source.getName() + ChatColor.AQUA
						+ "\" not existed.");
			else
				sender.sendMessage(ChatColor.AQUA
						+ "Error while removing \"" + ChatColor.YELLOW
						+ source.getName() + ChatColor.AQUA + "\"...");
		}

		public void onSuccess(CommandSender sender, File source, File dest,
				FileReturnCode frc) {
			sender.sendMessage(ChatColor.GREEN + "\""
					+ ChatColor.YELLOW + source.getName() + ChatColor.GREEN
					+ "\" was removed.");
		}

	}

	/**
	 * Both messages name the URL the sender typed rather than the file name it was saved under.
	 */
	private static class DLListener implements DownloadListener {

		public void onDownloadFailed(CommandSender sender, String folder,
				String url, String filename, Exception ex) {
			sender.sendMessage(ChatColor.AQUA
					+ "Failed to download \"" + ChatColor.YELLOW + url
					+ ChatColor.AQUA + "\".");
		}

		public void onDownloadSuccess(CommandSender sender, String folder,
				String url, String filename) {
			sender.sendMessage(ChatColor.GREEN + "\""
					+ ChatColor.YELLOW + url + ChatColor.GREEN
					+ "\" downloaded.");
		}

	}

	/**
	 * Same three-way failure reporting as CopyListener, worded for a move.
	 */
	private static class MoveListener implements FileListener {

		public void onFailed(CommandSender sender, File source, File dest,
				FileReturnCode frc) {
			if (frc == FileReturnCode.NOT_EXIST)
				sender.sendMessage(ChatColor.AQUA + "\""
						+ ChatColor.YELLOW + source.getName() + ChatColor.AQUA
						+ "\" not existed.");
			else if (frc == FileReturnCode.ALREADY_EXIST)
				sender.sendMessage(ChatColor.AQUA + "\""
						+ ChatColor.YELLOW + dest.getName() + ChatColor.AQUA
						+ "\" already existed.");
			else
				sender.sendMessage(ChatColor.AQUA
						+ "Error while moving \"" + ChatColor.YELLOW
						+ source.getName() + ChatColor.AQUA + "\"...");
		}

		public void onSuccess(CommandSender sender, File source, File dest,
				FileReturnCode frc) {
			sender.sendMessage(ChatColor.GREEN + "\""
					+ ChatColor.YELLOW + source.getName() + ChatColor.GREEN
					+ "\" was moved.");
		}

	}

	/**
	 * Messages name only the archive, not the folder it was extracted into.
	 */
	private static class ZipListener implements UnzipListener {

		public void onFailed(CommandSender sender, File zFile, File targetFolder) {
			sender.sendMessage(ChatColor.AQUA + "Failed to unzip \""
					+ ChatColor.YELLOW + zFile.getName() + ChatColor.AQUA + "\".");
		}

		public void onSuccess(CommandSender sender, File zFile, File targetFolder) {
			sender.sendMessage(ChatColor.GREEN + "\""
					+ ChatColor.YELLOW + zFile.getName() + ChatColor.GREEN
					+ "\" unzipped.");
		}

	}

	/**
	 * True only when the whole string parses as a 32-bit int, so "-3" and "007" count, while
	 * "1.5", "" and "3000000000" make parseInt throw and yield false.
	 */
	private static boolean isNumber(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Always returns true; rejected input is reported to the sender as a chat message instead. An
	 * empty args array fails all three length checks and ends at the help message.
	 */
	public static boolean processCommand(CommandSender sender, String commandLabel,
			String[] args) {
		if (args.length >= 1) {
			if (args[0].equalsIgnoreCase("toggle")) {
				// Only players can toggle, because the chat manager is keyed by Player; the
				// console just gets a refusal.
				if (sender instanceof Player) {
					if (plugin.getChatManager().contains((Player) sender)) {
						sender.sendMessage(ChatColor.GREEN
								+ "Exit file management mode.");
						plugin.getChatManager().removePlayer((Player) sender);
					} else {
						sender.sendMessage(ChatColor.GREEN
								+ "Enter file management mode.");
						plugin.getChatManager().addPlayer((Player) sender);
					}
				} else
					sender.sendMessage("Console is not support file management mode.");
				return true;
			} else if (args[0].equalsIgnoreCase("list")
					|| args[0].equalsIgnoreCase("ls")) {
				boolean fileOnly = false;
				boolean dirOnly = false;
				boolean showHidden = false;
				// Both stay -1 unless two trailing numbers are given; below they are read as "from
				// the first item" and "to the last item".
				int start = -1,
				end = -1;
				// Seeds currentDir on the first listing; other subcommands read it with startupDir
				// as the default instead.
				if (!plugin.getDataManager().getPlayerStorage(sender)
						.contains("currentDir"))
					plugin.getDataManager().getPlayerStorage(sender)
							.setData("currentDir", plugin.startupDir);
				if (args.length >= 2) {
					// Validation pass: any argument that is not -f, -d, -h or an integer rejects
					// the whole command before a flag takes effect. A lone number passes here but
					// is not used as a range.
					for (int i = 1; i < args.length; i++)
						if (!args[i].equalsIgnoreCase("-f")
								&& !args[i].equalsIgnoreCase("-d")
								&& !args[i].equalsIgnoreCase("-h")
								&& !isNumber(args[i])) {
							sender.sendMessage(ChatColor.YELLOW
									+ "Command contains invalid flags.");
							return true;
						}
					// -f and -d clear each other, so the later one wins: "ls -f -d" lists
					// directories only.
					for (int i = 1; i < args.length; i++) {
						if (args[i].equalsIgnoreCase("-f")) {
							fileOnly = true;
							dirOnly = false;
						}
						if (args[i].equalsIgnoreCase("-d")) {
							fileOnly = false;
							dirOnly = true;
						}
						if (args[i].equalsIgnoreCase("-h"))
							showHidden = true;
					}
				}
				// The range is 1-based and inclusive for the sender: "ls 2 5" gives start=1 and
				// end=5, so indices 1 to 4, i.e. items 2 to 5. Only the last two arguments are
				// read, and at least three arguments are needed so both numbers follow the
				// subcommand.
				if (args.length >= 3 && isNumber(args[args.length - 2])
						&& isNumber(args[args.length - 1])) {
					start = Integer.parseInt(args[args.length - 2]) - 1;
					end = Integer.parseInt(args[args.length - 1]);
				}
				// File.list returns null when the path is not a readable directory, which is
				// reported as a missing directory.
				String[] itemList = new File(
						(String) plugin.getDataManager().getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir))
						.list();
				if (itemList == null) {
					sender.sendMessage(ChatColor.YELLOW + "Current directory is not exist.");
					return true;
				}
				// Directories first, then by path
				Comparator<String> comp = new Comparator<String>() {

					public int compare(String o1, String o2) {
						File f1 = new File((String) plugin.getDataManager()
								.getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir), o1);
						File f2 = new File((String) plugin.getDataManager()
								.getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir), o2);
						if (f1.isDirectory() && !f2.isDirectory())
							return -1;
						else if (!f1.isDirectory() && f2.isDirectory())
							return 1;
						else
							return f1.compareTo(f2);
					}

				};
				// Sorting comes before the range is applied, so the range numbers refer to this
				// order, directories first.
				Arrays.sort(itemList, comp);
				// A start of 0 or less ("ls 0 3" gives -1) is clamped to the first item; a start
				// past the end leaves the loop below empty.
				if (start < 0)
					start = 0;
				// An end below 1 or past the list means "to the end": with 10 items, "ls 3 99"
				// shows items 3 to 10.
				if (end < 1 || end > itemList.length)
					end = itemList.length;
				sender.sendMessage(ChatColor.GRAY + "================");
				sender.sendMessage(ChatColor.AQUA
						+ "Dir: "
						+ ChatColor.YELLOW
						+ plugin.getDataManager()
								.getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir));
				sender.sendMessage(ChatColor.GRAY + "================");
				// The range counts every entry before filtering, so entries hidden by -f, -d or
				// the hidden-file rule still take slots and fewer lines may appear.
				for (int i = start; i < end; i++) {
					@SuppressWarnings("unchecked")
					ArrayList<File> selFile = (ArrayList<File>) plugin
							.getDataManager().getPlayerStorage(sender)
							.getData("selectList", new ArrayList<File>());
					boolean sel = false;
					boolean isDir = false;
					boolean isFile = false;
					// Selection is matched by case-insensitive comparison of absolute paths,
					// whereas the select subcommand adds and removes by File.equals.
					for (int s = 0; s < selFile.size(); s++) {
						if (selFile
								.get(s)
								.getAbsolutePath()
								.equalsIgnoreCase(
										new File(
												(String) plugin
														.getDataManager()
														.getPlayerStorage(sender)
														.getData(
																"currentDir",
																plugin.startupDir),
												itemList[i]).getAbsolutePath())) {
							sel = true;
							break;
						}
					}
					String msg = "";
					// Red marks a directory, green a regular file, yellow anything that is
					// neither, such as an entry gone since the listing was read; isDir and isFile
					// feed the -d and -f filter below.
					if (new File(
							(String) plugin.getDataManager()
									.getPlayerStorage(sender)
									.getData("currentDir", plugin.startupDir),
							itemList[i]).isDirectory()) {
						msg = msg + ChatColor.RED;
						isDir = true;
					} else if (new File(
							(String) plugin.getDataManager()
									.getPlayerStorage(sender)
									.getData("currentDir", plugin.startupDir),
							itemList[i]).isFile()) {
						msg = msg + ChatColor.GREEN;
						isFile = true;
					} else
						msg = msg + ChatColor.YELLOW;
					// "+ " marks an entry in the selection and "- " one that is not.
					if (sel)
						msg = msg
								+ "+ "
								+ new File((String) plugin.getDataManager()
										.getPlayerStorage(sender)
										.getData("currentDir",
												plugin.startupDir), itemList[i])
										.getName();
					else
						msg = msg
								+ "- "
								+ new File((String) plugin.getDataManager()
										.getPlayerStorage(sender)
										.getData("currentDir",
												plugin.startupDir), itemList[i])
										.getName();
					// A line is sent when it passes the type filter (no flag passes everything)
					// and the entry is either not hidden or hidden files are enabled globally by
					// plugin.showHiddenFile or for this call by -h.
					if (((fileOnly && isFile) || (dirOnly && isDir) || (!fileOnly && !dirOnly))
							&& (!new File(
									(String) plugin.getDataManager()
											.getPlayerStorage(sender)
											.getData("currentDir",
													plugin.startupDir),
									itemList[i]).isHidden() || (new File(
									(String) plugin.getDataManager()
											.getPlayerStorage(sender)
											.getData("currentDir",
													plugin.startupDir),
									itemList[i]).isHidden() && (plugin.showHiddenFile || showHidden))))
						sender.sendMessage(msg);
				}
				sender.sendMessage(ChatColor.GRAY + "================");
				return true;
			} else if (args[0].equalsIgnoreCase("select")
					|| args[0].equalsIgnoreCase("sel")) {
				// With no names the selection is cleared; with names each one is toggled in turn.
				if (args.length != 1) {
					// Creates the stored list on first use; the add and remove calls below act on
					// whatever getData returns for this key.
					if (!plugin.getDataManager().getPlayerStorage(sender)
							.contains("selectList"))
						plugin.getDataManager().getPlayerStorage(sender)
								.setData("selectList", new ArrayList<File>());
					boolean selected = false;
					boolean deselected = false;
					for (int i = 1; i < args.length; i++) {
						File file = new File((String) plugin.getDataManager()
								.getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir),
								args[i]);
						// Processing stops at the first missing name; names before it in the same
						// command stay toggled and no summary is sent.
						if (!file.exists()) {
							if (file.isDirectory())
								sender.sendMessage(ChatColor.YELLOW
										+ "Directory is not existed.");
							else if (file.isFile())
								sender.sendMessage(ChatColor.YELLOW
										+ "File is not existed.");
							else
								sender.sendMessage(ChatColor.YELLOW
										+ "Item is not existed.");
							return true;
						}
						String prefix = "";
						// A file already in the list is removed and reported with the "de" prefix,
						// otherwise it is added. Repeating a name cancels out: "sel a a" selects
						// and then deselects a.
						if (((ArrayList<File>) plugin.getDataManager()
								.getPlayerStorage(sender)
								.getData("selectList", new ArrayList<File>()))
								.contains(file)) {
							prefix = "de";
							deselected = true;
							((ArrayList<File>) plugin.getDataManager()
									.getPlayerStorage(sender)
									.getData("selectList", new ArrayList<File>()))
									.remove(file);
						} else {
							selected = true;
							((ArrayList<File>) plugin.getDataManager()
									.getPlayerStorage(sender)
									.getData("selectList", new ArrayList<File>()))
									.add(file);
						}
						// A single name gets its own message; several names get one summary after
						// the loop.
						if (args.length == 2) {
							if (file.isDirectory())
								sender.sendMessage(ChatColor.GREEN
										+ "Directory is " + prefix + "selected.");
							else if (file.isFile())
								sender.sendMessage(ChatColor.GREEN + "File is "
										+ prefix + "selected.");
							else
								sender.sendMessage(ChatColor.GREEN + "Item is "
										+ prefix + "selected.");
						}
					}
					// The count shown is the number of names given, args.length - 1, not how many
					// actually changed state.
					if (args.length > 2) {
						if (selected && deselected)
							sender.sendMessage(ChatColor.GREEN
									+ String.valueOf(args.length - 1)
									+ " items is selected and deselected.");
						else if (selected && !deselected)
							sender.sendMessage(ChatColor.GREEN
									+ String.valueOf(args.length - 1)
									+ " items is selected.");
						else if (!selected && deselected)
							sender.sendMessage(ChatColor.GREEN
									+ String.valueOf(args.length - 1)
									+ " items is deselected.");
						else
							sender.sendMessage(ChatColor.GREEN
									+ "Nothing is selected.");
						return true;
					}
					return true;
				} else {
					plugin.getDataManager().getPlayerStorage(sender)
							.setData("selectList", new ArrayList<File>());
					sender.sendMessage(ChatColor.GREEN + "Clear selection.");
					return true;
				}
			}
		}
		// Subcommands that need at least one operand.
		if (args.length >= 2) {
			if (args[0].equalsIgnoreCase("changedir")
					|| args[0].equalsIgnoreCase("cd")) {
				String oldDir = (String) plugin.getDataManager()
						.getPlayerStorage(sender)
						.getData("currentDir", plugin.startupDir);
				// Plain join used for ordinary names; ".." and "~" replace it below.
				String newDir = oldDir + File.separatorChar + args[1];
				if (args[1].equalsIgnoreCase("..")) {
					// Parent of the absolute path; at a filesystem root there is none, so it falls
					// back to startupDir.
					String oldPath = new File(oldDir).getAbsoluteFile()
							.getParent();
					if (oldPath == null || oldPath.isEmpty())
						oldPath = plugin.startupDir;
					newDir = oldPath;
				} else if (args[1].equalsIgnoreCase("~"))
					newDir = plugin.startupDir;
				else {
					// Existence and directory checks apply only to ordinary names; ".." and "~"
					// skip them.
					File dir = new File(newDir);
					if (!dir.exists()) {
						sender.sendMessage(ChatColor.AQUA
								+ "\"" + ChatColor.YELLOW
								+ args[1] + ChatColor.AQUA
								+ "\" is not existed.");
						return true;
					}
					if (!dir.isDirectory()) {
						sender.sendMessage(ChatColor.AQUA
								+ "\"" + ChatColor.YELLOW
								+ args[1] + ChatColor.AQUA
								+ "\" is not a directory.");
						return true;
					}
				}
				// Store the directory relative to the startup directory
				plugin.getDataManager()
						.getPlayerStorage(sender)
						.setData(
								"currentDir",
								plugin.startupDir + File.separatorChar
										+ relativizePath(
												new File(plugin.startupDir)
														.getAbsolutePath(),
												new File(newDir)
														.getAbsolutePath()));
				// Echoes the stored value rather than newDir; a cd that would leave the startup
				// tree, such as ".." at startupDir, stores startupDir plus a trailing separator,
				// so the sender stays at the root.
				sender.sendMessage(ChatColor.AQUA
						+ "Current Dir: "
						+ ChatColor.YELLOW
						+ plugin.getDataManager()
								.getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir));
				return true;
			} else if (args[0].equalsIgnoreCase("makedir")
					|| args[0].equalsIgnoreCase("mkdir")) {
				// mkdir creates one level only, so a name whose parent is missing ends in the
				// error message.
				File source = new File(
						(String) plugin.getDataManager().getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir),
						args[1]);
				if (source.exists()) {
					sender.sendMessage(ChatColor.YELLOW
							+ "Directory already existed.");
					return true;
				}
				if (source.mkdir())
					sender.sendMessage(ChatColor.GREEN + "Directory created.");
				else
					sender.sendMessage(ChatColor.YELLOW
							+ "Error while create a new directory...");
				return true;
			} else if (args[0].equalsIgnoreCase("remove")
					|| args[0].equalsIgnoreCase("rm")
					|| args[0].equalsIgnoreCase("delete")
					|| args[0].equalsIgnoreCase("del")) {
				File source = new File(
						(String) plugin.getDataManager().getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir),
						args[1]);
				// Only "Deleting..." is sent now; DeleteListener sends the final result.
				if (plugin.useASyncOperations) {
					FileUtil.ASyncDelete(plugin, sender, source, new DeleteListener());
					sender.sendMessage(ChatColor.AQUA + "Deleting...");
				} else {
					// The kind is read before deleting because afterwards the path no longer
					// exists and would report as "Item".
					String prefix = "Item";
					if (source.isFile())
						prefix = "File";
					if (source.isDirectory())
						prefix = "Directory";
					// A code other than the three checked produces no message.
					FileReturnCode frc = FileUtil.Delete(source);
					if (frc == FileReturnCode.NOT_EXIST)
						sender.sendMessage(ChatColor.YELLOW + prefix
								+ " not existed.");
					else if (frc == FileReturnCode.ERROR)
						sender.sendMessage(ChatColor.YELLOW
								+ "Error while removing " + prefix.toLowerCase()
								+ "...");
					else if (frc == FileReturnCode.SUCCESS)
						sender.sendMessage(ChatColor.GREEN + prefix
								+ " was removed.");
				}
				return true;
			} else if (args[0].equalsIgnoreCase("unzip")) {
				File source = new File(
						(String) plugin.getDataManager().getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir),
						args[1]);
				// Only a regular file whose name ends in ".zip", in any case, qualifies.
				if (source.isFile() && source.getName().toLowerCase().endsWith(".zip")) {
					// Without a third argument the archive is extracted into the current directory
					// itself.
					File dest = new File((String) plugin.getDataManager()
							.getPlayerStorage(sender)
							.getData("currentDir", plugin.startupDir));
					if (args.length >= 3) {
						dest = new File(
								(String) plugin.getDataManager()
										.getPlayerStorage(sender)
										.getData("currentDir",
												plugin.startupDir), args[2]);
						// An explicit destination must not exist at all; an existing directory is
						// refused too, so extraction only goes into a fresh folder.
						if (dest.isFile()) {
							sender.sendMessage(ChatColor.AQUA
									+ "\"" + ChatColor.YELLOW
									+ args[2] + ChatColor.AQUA
									+ "\" is not a directory.");
							return true;
						} else if (dest.exists()) {
							sender.sendMessage(ChatColor.AQUA
									+ "\"" + ChatColor.YELLOW
									+ args[2] + ChatColor.AQUA
									+ "\" already existed.");
							return true;
						}
					}
					// Creates the destination and any missing parents; failure stops before any
					// extraction starts.
					if (!dest.exists() && !dest.mkdirs()) {
						sender.sendMessage(ChatColor.AQUA
								+ "Cannot extract to \""
								+ ChatColor.YELLOW + dest.getName()
								+ ChatColor.AQUA + "\"...");
						return true;
					}
					if (plugin.useASyncOperations) {
						plugin.getPluginUtil().ASyncUnzip(sender, source, dest,
							new ZipListener());
						sender.sendMessage(ChatColor.AQUA + "Unzipping...");
					} else {
						if (plugin.getPluginUtil().Unzip(source, dest))
							sender.sendMessage(ChatColor.GREEN + "File unzipped.");
						else
							sender.sendMessage(ChatColor.YELLOW
									+ "Error while unzip file...");
					}
					return true;
				} else {
					sender.sendMessage(ChatColor.AQUA + "\""
							+ ChatColor.YELLOW + args[1] + ChatColor.AQUA
							+ "\" is not a zip file.");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("download")
					|| args[0].equalsIgnoreCase("dl")) {
				String filename = "";
				if (args.length >= 3) {
					File dest = new File((String) plugin.getDataManager()
							.getPlayerStorage(sender)
							.getData("currentDir", plugin.startupDir), args[2]);
					if (dest.exists()) {
						sender.sendMessage(ChatColor.AQUA + "\""
								+ ChatColor.YELLOW + args[2] + ChatColor.AQUA
								+ "\" already existed.");
						return true;
					}
					filename = args[2];
				} else
					try {
						filename = new File(new URL(args[1]).getFile())
								.getName();
					} catch (Exception e) {
						sender.sendMessage(ChatColor.YELLOW + "Invalid url.");
						return true;
					}
				if (plugin.useASyncOperations) {
					Downloader.ASyncDownload(
							plugin,
							sender,
							(String) plugin.getDataManager()
									.getPlayerStorage(sender)
									.getData("currentDir", plugin.startupDir),
							args[1], filename, new DLListener());
					sender.sendMessage(ChatColor.AQUA + "Downloading...");
				} else {
					DownloadReturnCode drc = Downloader.Download(
							(String) plugin.getDataManager()
									.getPlayerStorage(sender)
									.getData("currentDir", plugin.startupDir),
							args[1], filename);
					// Any code other than Download_Success is reported as a plain failure.
					if (drc == DownloadReturnCode.Download_Success)
						sender.sendMessage(ChatColor.GREEN + "File downloaded.");
					else
						sender.sendMessage(ChatColor.YELLOW + "Download failed.");
				}
				return true;
			}
		}
		// Subcommands that need a source and a destination, both resolved against the current
		// directory and called with false as the third argument.
		if (args.length >= 3) {
			if (args[0].equalsIgnoreCase("move")
					|| args[0].equalsIgnoreCase("mv")) {
				File source = new File(
						(String) plugin.getDataManager().getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir),
						args[1]);
				File dest = new File(
						(String) plugin.getDataManager().getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir),
						args[2]);
				if (plugin.useASyncOperations) {
					FileUtil.ASyncMove(plugin, sender, source, dest, false, new MoveListener());
					sender.sendMessage(ChatColor.AQUA + "Moving...");
				} else {
					// The source kind is read before the move and the destination kind after it,
					// so a destination that already existed is described by its own type in the
					// ALREADY_EXIST message.
					String sprefix = "Item";
					if (source.isFile())
						sprefix = "File";
					if (source.isDirectory())
						sprefix = "Directory";
					FileReturnCode frc = FileUtil.Move(source, dest, false);
					String dprefix = "Item";
					if (dest.isFile())
						dprefix = "File";
					if (dest.isDirectory())
						dprefix = "Directory";
					if (frc == FileReturnCode.NOT_EXIST)
						sender.sendMessage(ChatColor.YELLOW + sprefix
								+ " not existed.");
					else if (frc == FileReturnCode.ALREADY_EXIST)
						sender.sendMessage(ChatColor.YELLOW + dprefix
								+ " already existed.");
					else if (frc == FileReturnCode.ERROR)
						sender.sendMessage(ChatColor.YELLOW
								+ "Error while moving " + sprefix.toLowerCase()
								+ "...");
					else if (frc == FileReturnCode.SUCCESS)
						sender.sendMessage(ChatColor.GREEN + sprefix
								+ " was moved.");
				}
				return true;
			} else if (args[0].equalsIgnoreCase("copy")
					|| args[0].equalsIgnoreCase("cp")) {
				File source = new File(
						(String) plugin.getDataManager().getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir),
						args[1]);
				File dest = new File(
						(String) plugin.getDataManager().getPlayerStorage(sender)
								.getData("currentDir", plugin.startupDir),
						args[2]);
				if (plugin.useASyncOperations) {
					FileUtil.ASyncCopy(plugin, sender, source, dest, false, new CopyListener());
					sender.sendMessage(ChatColor.AQUA + "Copying...");
				} else {
					// Both kinds are read after the copy; the source is still in place, while the
					// destination reflects the state left by the copy.
					FileReturnCode frc = FileUtil.Copy(source, dest, false);
					String sprefix = "Item";
					if (source.isFile())
						sprefix = "File";
					if (source.isDirectory())
						sprefix = "Directory";
					String dprefix = "Item";
					if (dest.isFile())
						dprefix = "File";
					if (dest.isDirectory())
						dprefix = "Directory";
					if (frc == FileReturnCode.NOT_EXIST)
						sender.sendMessage(ChatColor.YELLOW + sprefix
								+ " not existed.");
					else if (frc == FileReturnCode.ALREADY_EXIST)
						sender.sendMessage(ChatColor.YELLOW + dprefix
								+ " already existed.");
					else if (frc == FileReturnCode.ERROR)
						sender.sendMessage(ChatColor.YELLOW + "Error while copying "
								+ sprefix.toLowerCase() + "...");
					else if (frc == FileReturnCode.SUCCESS)
						sender.sendMessage(ChatColor.GREEN + sprefix
								+ " was copied.");
				}
				return true;
			}
		}
		// Reached for an empty args array, an unknown subcommand, or a known one with too few
		// operands, e.g. "cd" alone.
		sender.sendMessage(ChatColor.YELLOW + "Command not available.");
		String slash = "";
		// Only players get the leading slash in the help hint; the console gets none.
		if (sender instanceof Player)
			slash = "/";
		sender.sendMessage(ChatColor.GRAY + "For help, type \""
				+ ChatColor.YELLOW + slash + "servermanagerhelp"
				+ ChatColor.GRAY + "\".");
		return true;
	}

	// A directory outside the base is the base itself
	private static String relativizePath(String base, String actual) {
		// Both URIs are normalized so "." and ".." segments collapse before relativizing. Inside
		// the base, "/srv/mc/" and "/srv/mc/plugins/" give "plugins/"; for "/srv/", which the base
		// does not prefix, relativize returns the absolute URI unchanged and the result is "".
		URI path = new File(base).toURI().normalize().relativize(new File(actual).toURI().normalize());
		return path.isAbsolute() ? "" : path.getPath();
	}

}
