// Stand-in for Bukkit's org.bukkit.plugin.InvalidPluginException (checked).
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Bukkit's class also has constructors taking a cause.
	 */
	public InvalidPluginException(String message) {
		super(message);
	}
}
