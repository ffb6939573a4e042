/*
 * Callback that Downloader's background task calls with the outcome, echoing the download's own
 * arguments back.
 */
package me.galnedor.Util;

import org.bukkit.command.CommandSender;

public interface DownloadListener
{
	public void onDownloadSuccess(CommandSender sender, String folder, String url, String filename);
	public void onDownloadFailed(CommandSender sender, String folder, String url, String filename, Exception e);
}
