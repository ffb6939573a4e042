/*
 * Whatever command, label or arguments it gets, onCommand adds five operations through the static
 * ActionQueue.addOperation, covering four Action kinds with NOTIFY used twice, and then confirms
 * to the sender.
 */
package testplugin;

import me.galnedor.SMP.Action;
import me.galnedor.SMP.ActionOperation;
import me.galnedor.SMP.ActionQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** A plug-in for the tests that queues actions for SMP's disable. */
public class Queuer extends JavaPlugin {
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		ActionQueue.addOperation(new ActionOperation("doomed.txt", Action.DELETE_FILE, "doomed.txt"));
		ActionQueue.addOperation(new ActionOperation("broadcast", Action.BROADCAST, "Goodbye all"));
		ActionQueue.addOperation(new ActionOperation("notify", Action.NOTIFY, "Bob", "Goodbye Bob"));
		ActionQueue.addOperation(new ActionOperation("notify", Action.NOTIFY, "Nobody", "Goodbye Nobody"));
		ActionQueue.addOperation(new ActionOperation("ops", Action.NOTIFY_OPS, "Goodbye ops"));
		sender.sendMessage("Actions queued.");
		// Returning true tells Bukkit the command was handled, so no usage message is sent.
		return true;
	}
}
