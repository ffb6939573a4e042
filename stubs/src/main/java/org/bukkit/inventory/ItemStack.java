// Stand-in for Bukkit's org.bukkit.inventory.ItemStack: only its type, which SMP prints.
package org.bukkit.inventory;

public class ItemStack {
	private final String type;

	public ItemStack(String type) {
		this.type = type;
	}

	/**
	 * This returns a String here; Bukkit returns a Material.
	 */
	public String getType() {
		return type;
	}
}
