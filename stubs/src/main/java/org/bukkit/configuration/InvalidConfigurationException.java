// Stand-in for Bukkit's org.bukkit.configuration.InvalidConfigurationException.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Bukkit's class also has constructors taking a cause.
	 */
	public InvalidConfigurationException(String message) {
		super(message);
	}
}
