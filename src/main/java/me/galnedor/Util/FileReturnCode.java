package me.galnedor.Util;

/**
 * Results of FileUtil's operations; ERROR covers a refused delete or any I/O error.
 */
public enum FileReturnCode
{
	SUCCESS, NOT_EXIST, ALREADY_EXIST, ERROR
}
