/*
 * Deletes, copies and moves files or whole directory trees, and reports a FileReturnCode instead
 * of throwing. Each ASync method wraps one operation in a scheduled background task. That task
 * picks the work by its operation string, then calls the listener's onSuccess or onFailed. Move
 * tries a plain rename first and falls back to copying and then deleting the source.
 */
package me.galnedor.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class FileUtil implements Runnable
{
	private final CommandSender sender;
	private final File source;
	private final File dest;
	private final boolean overwrite;
	private final FileListener listener;
	private final String operation;
	
	private FileUtil(CommandSender sender, File source, File dest, boolean overwrite, FileListener listener, String operation)
	{
		this.sender = sender;
		this.source = source;
		this.dest = dest;
		this.overwrite = overwrite;
		this.listener = listener;
		this.operation = operation;
	}
	
	public static FileReturnCode Delete(File source)
	{
		if (!source.exists())
			return FileReturnCode.NOT_EXIST;
		// listFiles gives null for a plain file, so only directories recurse. Children are emptied
		// first because a non-empty directory can't be deleted. Child results are ignored, so a
		// stuck child surfaces only as ERROR from the parent's own delete.
		File[] children = source.listFiles();
		if (children != null)
			for (File child : children)
				Delete(child);
		return source.delete() ? FileReturnCode.SUCCESS : FileReturnCode.ERROR;
	}
	
	public static FileReturnCode Copy(File source, File dest, boolean overwrite)
	{
		if (!source.exists())
			return FileReturnCode.NOT_EXIST;
		// With overwrite, an existing target is merged, not replaced: matching files are
		// overwritten, but extra files already in a target directory stay.
		if (dest.exists() && !overwrite)
			return FileReturnCode.ALREADY_EXIST;
		try
		{
			copyTree(source, dest);
			return FileReturnCode.SUCCESS;
		}
		catch (IOException e)
		{
			return FileReturnCode.ERROR;
		}
	}
	
	private static void copyTree(File source, File dest) throws IOException
	{
		if (source.isDirectory())
		{
			dest.mkdirs();
			for (File child : source.listFiles())
				copyTree(child, new File(dest, child.getName()));
		}
		else
			Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	public static FileReturnCode Move(File source, File dest, boolean overwrite)
	{
		if (!source.exists())
			return FileReturnCode.NOT_EXIST;
		if (dest.exists() && !overwrite)
			return FileReturnCode.ALREADY_EXIST;
		// Clears the target so the rename can succeed; when dest doesn't exist this returns
		// NOT_EXIST, which is ignored.
		Delete(dest);
		if (source.renameTo(dest))
			return FileReturnCode.SUCCESS;
		// renameTo can fail, for example across file systems. The fallback returns the delete's
		// code, so a copy that works from a source that can't be deleted gives ERROR.
		FileReturnCode frc = Copy(source, dest, overwrite);
		return frc == FileReturnCode.SUCCESS ? Delete(source) : frc;
	}
	
	public static void ASyncDelete(Plugin plugin, CommandSender sender, File source, FileListener listener)
	{
		plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, new FileUtil(sender, source, null, false, listener, "delete"));
	}
	
	public static void ASyncCopy(Plugin plugin, CommandSender sender, File source, File dest, boolean overwrite, FileListener listener)
	{
		plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, new FileUtil(sender, source, dest, overwrite, listener, "copy"));
	}
	
	public static void ASyncMove(Plugin plugin, CommandSender sender, File source, File dest, boolean overwrite, FileListener listener)
	{
		plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, new FileUtil(sender, source, dest, overwrite, listener, "move"));
	}
	
	@Override
	public void run()
	{
		FileReturnCode frc;
		// Any operation string other than "delete" or "copy" runs a move.
		if (operation.equals("delete"))
			frc = Delete(source);
		else if (operation.equals("copy"))
			frc = Copy(source, dest, overwrite);
		else
			frc = Move(source, dest, overwrite);
		if (frc == FileReturnCode.SUCCESS)
			listener.onSuccess(sender, source, dest, frc);
		else
			listener.onFailed(sender, source, dest, frc);
	}
}
