// Stand-in for Bukkit's org.bukkit.plugin.UnknownDependencyException (unchecked).
package org.bukkit.plugin;

public class UnknownDependencyException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Bukkit's class also has constructors taking a cause.
	 */
	public UnknownDependencyException(String message) {
		super(message);
	}
}
