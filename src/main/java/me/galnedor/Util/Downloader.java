/*
 * Copies the contents of a URL into a file inside a folder, creating the folder first and
 * replacing any existing file. Download does this on the calling thread and returns a code.
 * ASyncDownload schedules the same work as a server background task, which reports through a
 * DownloadListener instead.
 */
package me.galnedor.Util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class Downloader implements Runnable
{
	private final CommandSender sender;
	private final String folder;
	private final String url;
	private final String filename;
	private final DownloadListener listener;
	
	private Downloader(CommandSender sender, String folder, String url, String filename, DownloadListener listener)
	{
		this.sender = sender;
		this.folder = folder;
		this.url = url;
		this.filename = filename;
		this.listener = listener;
	}
	
	public static void ASyncDownload(Plugin plugin, CommandSender sender, String folder, String url, String filename, DownloadListener listener)
	{
		plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, new Downloader(sender, folder, url, filename, listener));
	}
	
	public static DownloadReturnCode Download(String folder, String url, String filename)
	{
		try
		{
			save(folder, url, filename);
			return DownloadReturnCode.Download_Success;
		}
		catch (Exception e)
		{
			return DownloadReturnCode.Download_Failed;
		}
	}
	
	private static void save(String folder, String url, String filename) throws Exception
	{
		// The result of mkdirs isn't checked; if the folder can't be made, the copy below throws
		// and the download counts as failed.
		new File(folder).mkdirs();
		InputStream in = new URL(url).openStream();
		try
		{
			Files.copy(in, new File(folder, filename).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			in.close();
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			save(folder, url, filename);
			// The success callback sits inside the try, so an exception thrown by it also leads to
			// onDownloadFailed.
			listener.onDownloadSuccess(sender, folder, url, filename);
		}
		catch (Exception e)
		{
			listener.onDownloadFailed(sender, folder, url, filename, e);
		}
	}
}
