/*
 * Checks for and optionally installs plugin updates through Updater, and tells operators about
 * pending updates. run() performs a check and stores the availability flag, title and size in
 * fields on the plugin. It then either downloads right away when auto-update is on or leaves the
 * notice to the log and to onPlayerJoin, which reads those same plugin fields. The join notice
 * therefore depends on run() having completed a check first.
 */
package me.galnedor.SMP;

import me.galnedor.Util.Updater;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class SMPUpdater implements Runnable, Listener {
	SMP plugin;
	/**
	 * Chooses what run() does: check first and then perhaps download, or download straight away.
	 */
	boolean checkOnly = true;

	public SMPUpdater(SMP instance, boolean checkOnly) {
		this.plugin = instance;
		this.checkOnly = checkOnly;
	}

	/**
	 * The check branch copies Updater's result, latest title and file size into the plugin; the
	 * download branch only returns its result and leaves those fields as they were.
	 */
	private Updater.UpdateResult doUpdate(boolean checkOnly) {
		if (checkOnly) {
			Updater updater = new Updater(this.plugin, this.plugin.updateSlug, this.plugin.getPluginFile(),
					Updater.UpdateType.NO_DOWNLOAD, false);
			this.plugin.updateAvailable = updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE;
			this.plugin.updateName = updater.getLatestVersionTitle();
			this.plugin.updateSize = updater.getFileSize();
			return updater.getResult();
		}
		Updater updater = new Updater(this.plugin, this.plugin.updateSlug, this.plugin.getPluginFile(),
				Updater.UpdateType.NO_VERSION_CHECK, true);
		return updater.getResult();

	}

	@EventHandler(ignoreCancelled = true)
	public void onPlayerJoin(PlayerJoinEvent event) {
		// Auto-update already downloads inside run(), so operators are pointed to the manual
		// command only when it is off.
		if ((this.plugin.updateAvailable) && (!this.plugin.enableAutoUpdate) && (event.getPlayer().isOp())) {
			event.getPlayer().sendMessage(
					ChatColor.AQUA + "[" + this.plugin.getDescription().getName() + "]" + ChatColor.GREEN
							+ " An update is available: " + ChatColor.YELLOW + this.plugin.updateName
							+ ChatColor.AQUA + " (" + ChatColor.YELLOW + this.plugin.updateSize + " bytes"
							+ ChatColor.AQUA + ")");
			event.getPlayer().sendMessage(
					ChatColor.AQUA + "[" + this.plugin.getDescription().getName() + "]" + ChatColor.GREEN
							+ " Type \"" + ChatColor.YELLOW + "/smp update"  + ChatColor.AQUA + "\" to update.");
		}
	}

	public void run() {
		if (this.checkOnly) {
			this.plugin.log
					.info("[" + this.plugin.getDescription().getName() + "] Checking for update...");
			doUpdate(true);
			if (this.plugin.updateAvailable) {
				this.plugin.log.info("[" + this.plugin.getDescription().getName()
						+ "] An update is available: " + this.plugin.updateName + " (" + this.plugin.updateSize
						+ " bytes)");
				if (this.plugin.enableAutoUpdate) {
					this.plugin.notifyOp(ChatColor.AQUA + "[" + this.plugin.getDescription().getName() + "]"
							+ ChatColor.GREEN + " Updating plugin...");
					// Any result other than SUCCESS, including one where nothing was downloaded,
					// is reported as a failure.
					if (doUpdate(false) == Updater.UpdateResult.SUCCESS) {
						this.plugin.notifyOp(ChatColor.AQUA + "[" + this.plugin.getDescription().getName() + "]"
								+ ChatColor.GREEN + " Plugin updated. Reload server to complete this update.");
					} else {
						this.plugin
								.notifyOp(ChatColor.AQUA + "[" + this.plugin.getDescription().getName() + "]"
										+ ChatColor.RED + " Update failed.");
					}
				} else {
					this.plugin.log.info("["
							+ this.plugin.getDescription().getName() + "] "+"Type \"/smp update"+"\" to update.");
				}
			} else {
				this.plugin.log.info("[" + this.plugin.getDescription().getName() + "] No update available.");
			}
			return;
		} else {
			// The result is discarded here and nothing is logged or sent to operators.
			doUpdate(false);
		}
	}

}
