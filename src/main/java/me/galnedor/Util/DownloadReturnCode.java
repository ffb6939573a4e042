/*
 * Outcome of Downloader.Download, which turns any exception into Download_Failed.
 */
package me.galnedor.Util;

public enum DownloadReturnCode
{
	Download_Success, Download_Failed
}
