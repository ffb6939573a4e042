// Stand-in for Bukkit's org.bukkit.ChatColor: the colours SMP uses, as "§" codes.
package org.bukkit;

public enum ChatColor {
	/**
	 * Only these eight colours exist; Bukkit's enum has every colour and format code.
	 */
	BLUE('9'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	public static String stripColor(String input) {
		return input == null ? null : input.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
	}
}
