package me.galnedor.Util;

import java.io.File;

import org.bukkit.command.CommandSender;

public interface FileListener
{
	/**
	 * Receives the result code of a FileUtil background delete, copy or move; dest is null for a
	 * delete.
	 */
	public void onSuccess(CommandSender sender, File source, File dest, FileReturnCode frc);
	public void onFailed(CommandSender sender, File source, File dest, FileReturnCode frc);
}
