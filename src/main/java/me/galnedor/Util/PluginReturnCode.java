/*
 * Outcomes of a plugin action: success, already done, not found, or error.
 */
package me.galnedor.Util;

public enum PluginReturnCode
{
	Plugin_Success, Plugin_Already_Done, Plugin_Not_Found, Plugin_Error
}
