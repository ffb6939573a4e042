/*
 * Callback interface told the command sender, source file and destination when an operation
 * succeeds or fails.
 */
package me.galnedor.Util;

import java.io.File;

import org.bukkit.command.CommandSender;

public interface UnzipListener
{
	public void onSuccess(CommandSender sender, File file, File destination);
	public void onFailed(CommandSender sender, File file, File destination);
}
