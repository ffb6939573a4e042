/*
 * Handles the plug-in's own command. "update" downloads the newer jar on a background task.
 * "report", "suggestion" and "comment" join the remaining arguments into one message and pass it
 * to the error report sender, with a listener that tells the sender the outcome. Anything else,
 * including no arguments at all, gets a not-available notice and a pointer to the help command.
 * The static plugin must be set before processCommand runs, because every branch except that
 * fallback reads it.
 */
package me.galnedor.SMP;

import me.galnedor.SMP.ErrorReport.ReportListener;
import me.galnedor.SMP.ErrorReport.ReportType;
import me.galnedor.Util.Updater;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ServerManager {

	public static SMP plugin;

	/**
	 * Turns the outcome of an asynchronous report into one chat line for the sender who issued the
	 * command.
	 */
	private static class RListener implements ReportListener {

		public void onFailed(CommandSender sender, ReportType reportType) {
			sender.sendMessage(ChatColor.YELLOW + "Failed to send "
					+ reportType.getName().toLowerCase() + ".");
		}

		public void onSuccess(CommandSender sender, String returnMessage,
				ReportType reportType) {
			sender.sendMessage(ChatColor.GREEN + reportType.getName()
					+ " sent: " + ChatColor.YELLOW + returnMessage);
		}

	}

	public static boolean processCommand(final CommandSender sender, String commandLabel,
			String[] args) {
		// Players type commands with a leading slash and the console types them without one, so
		// the hint lines below show the form this sender would actually type.
		String slash = "";
		if (sender instanceof Player)
			slash = "/";
		if (args.length >= 1) {
			if (args[0].equalsIgnoreCase("update")) {
				if (!plugin.updateAvailable) {
					sender.sendMessage(ChatColor.YELLOW + "No update available.");
					return true;
				}
				sender.sendMessage(ChatColor.GREEN + "Updating plugin...");
				// The download runs as a background task, so the reply to the sender comes later
				// from that task, not from this call.
				plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, new Runnable() {
					public void run() {
						// NO_VERSION_CHECK makes Updater skip the version comparison and download
						// straight into the server's update folder, which is why the success
						// message asks for a reload.
						Updater updater = new Updater(plugin, plugin.updateSlug,
								plugin.getPluginFile(), Updater.UpdateType.NO_VERSION_CHECK, true);
						if (updater.getResult() == Updater.UpdateResult.SUCCESS)
							sender.sendMessage(ChatColor.GREEN
									+ "Plugin updated. Reload server to complete this update.");
						else
							sender.sendMessage(ChatColor.RED + "Update failed.");
					}
				});
				return true;
			}
			ReportType type = null;
			if (args[0].equalsIgnoreCase("report"))
				type = ReportType.ERROR_REPORT;
			else if (args[0].equalsIgnoreCase("suggestion"))
				type = ReportType.SUGGESTION;
			else if (args[0].equalsIgnoreCase("comment"))
				type = ReportType.COMMENT;
			if (type != null) {
				// A bare keyword only prints a usage hint built from the label and the keyword;
				// nothing is sent.
				if (args.length < 2) {
					sender.sendMessage(ChatColor.AQUA + "Type \"" + ChatColor.YELLOW
							+ slash + commandLabel + " " + args[0] + " <message>"
							+ ChatColor.AQUA + "\" to send a " + type.getName().toLowerCase() + ".");
					return true;
				}
				// Arguments are rejoined with single spaces, so ["report", "disk", "full"] sends
				// "disk full".
				String message = args[1];
				for (int i = 2; i < args.length; i++)
					message += " " + args[i];
				plugin.getErrorReport().ASyncReport(sender, type, message, plugin.newline,
						plugin.alwaysReportWithAttachment, new RListener());
				// The report was only queued above, so this line is sent before the listener's
				// result in the usual case.
				sender.sendMessage(ChatColor.AQUA + "Sending " + type.getName().toLowerCase() + "...");
				return true;
			}
		}
		sender.sendMessage(ChatColor.YELLOW + "Command not available.");
		sender.sendMessage(ChatColor.GRAY + "For help, type \""
				+ ChatColor.YELLOW + slash + "servermanagerhelp"
				+ ChatColor.GRAY + "\".");
		return true;
	}

}
