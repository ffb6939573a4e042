/*
 * Fetches a properties file for the slug from a fixed update URL and reads title, link and size.
 * With NO_DOWNLOAD it only compares the version at the end of the title with the plug-in's own.
 * Otherwise it downloads link under plugins into the update folder named in bukkit.yml, keeping
 * the jar's current file name. All the work happens in the constructor, which records the outcome
 * for getResult.
 */
package me.galnedor.Util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class Updater
{
	public enum UpdateType
	{
		NO_DOWNLOAD, NO_VERSION_CHECK
	}
	
	public enum UpdateResult
	{
		SUCCESS, NO_UPDATE, UPDATE_AVAILABLE, FAIL_CONNECTION, FAIL_DOWNLOAD
	}
	
	private static final String UPDATE_URL = "http://localhost:8888/Update/";
	private final Logger log = Logger.getLogger("Minecraft");
	private UpdateResult result;
	private String title = "";
	private long size = 0;
	
	public Updater(Plugin plugin, String slug, File file, UpdateType type, boolean announce)
	{
		String link;
		try
		{
			Properties latest = new Properties();
			InputStream in = new URL(UPDATE_URL + slug).openStream();
			latest.load(in);
			in.close();
			title = latest.getProperty("title");
			link = latest.getProperty("link");
			size = Long.parseLong(latest.getProperty("size"));
		}
		catch (Exception e)
		{
			// Any failure here counts as a connection failure, including a missing or non-numeric
			// size.
			result = UpdateResult.FAIL_CONNECTION;
			return;
		}
		if (type == UpdateType.NO_DOWNLOAD)
		{
			// For example, the title "Name v1.2.10" gives "1.2.10". With no " v" in the title,
			// lastIndexOf gives -1 and everything from index 1 is used.
			String version = title.substring(title.lastIndexOf(" v") + 2);
			result = isNewer(version, plugin.getDescription().getVersion()) ? UpdateResult.UPDATE_AVAILABLE : UpdateResult.NO_UPDATE;
			return;
		}
		String folder = "plugins" + File.separator + YamlConfiguration.loadConfiguration(new File("bukkit.yml")).getString("settings.update-folder");
		if (announce)
			log.info("[" + plugin.getDescription().getName() + "] Downloading " + title + "...");
		result = Downloader.Download(folder, link, file.getName()) == DownloadReturnCode.Download_Success ? UpdateResult.SUCCESS : UpdateResult.FAIL_DOWNLOAD;
		if (announce)
			log.info("[" + plugin.getDescription().getName() + "] " + (result == UpdateResult.SUCCESS ? "Downloaded " + title + " to " + folder + "." : "Failed to download " + title + "."));
	}
	
	/**
	 * Compares dot-separated parts as numbers, treating missing parts as zero: 1.10 against 1.9 is
	 * newer, while 1.2 against 1.2.0 is not.
	 */
	private static boolean isNewer(String remote, String local)
	{
		String[] r = remote.split("\\.");
		String[] l = local.split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++)
		{
			int diff = part(r, i) - part(l, i);
			if (diff != 0)
				return diff > 0;
		}
		return false;
	}
	
	private static int part(String[] parts, int index)
	{
		try
		{
			// Non-digits are stripped, so "2-beta" reads as 2; a missing part or one with no
			// digits fails to parse and counts as 0.
			return Integer.parseInt(parts[index].replaceAll("\\D", ""));
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	public UpdateResult getResult()
	{
		return result;
	}
	
	public String getLatestVersionTitle()
	{
		return title;
	}
	
	public long getFileSize()
	{
		return size;
	}
}
