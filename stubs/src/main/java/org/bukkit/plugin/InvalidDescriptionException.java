// Stand-in for Bukkit's org.bukkit.plugin.InvalidDescriptionException (checked).
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Bukkit's class also has constructors taking a cause.
	 */
	public InvalidDescriptionException(String message) {
		super(message);
	}
}
