// Stand-in for Bukkit's org.bukkit.scheduler.BukkitScheduler: async tasks run on a thread pool,
// one tick being 50 ms; a plug-in's async tasks are cancelled when it is disabled. Sync tasks
// queue for the server's main thread, which takes them with nextSyncTask.
package org.bukkit.scheduler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "Async task");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Map<Future<?>, Plugin> tasks = new HashMap<Future<?>, Plugin>();
	private final BlockingQueue<Runnable> syncTasks = new LinkedBlockingQueue<Runnable>();
	private int lastId = 0;

	/**
	 * The plugin argument is ignored and the returned id cancels nothing, so cancelTasks leaves
	 * queued sync tasks in place, whereas Bukkit's cancelTasks also stops a plug-in's sync tasks.
	 */
	public synchronized int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
		syncTasks.add(task);
		return ++lastId;
	}

	public Runnable nextSyncTask() throws InterruptedException {
		return syncTasks.take();
	}

	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0, -1);
	}

	public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, period);
	}

	private synchronized int schedule(final Plugin plugin, final Runnable task, long delay, long period) {
		Runnable guarded = new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					Logger.getLogger("Minecraft").log(Level.WARNING,
							"Task of " + plugin.getDescription().getFullName() + " generated an exception", t);
				}
			}
		};
		tasks.put(period < 0 ? pool.schedule(guarded, delay * 50, TimeUnit.MILLISECONDS)
				: pool.scheduleAtFixedRate(guarded, delay * 50, period * 50, TimeUnit.MILLISECONDS), plugin);
		return ++lastId;
	}

	public synchronized void cancelTasks(Plugin plugin) {
		for (Iterator<Map.Entry<Future<?>, Plugin>> it = tasks.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Future<?>, Plugin> task = it.next();
			if (task.getValue() == plugin || task.getKey().isDone()) {
				task.getKey().cancel(false);
				it.remove();
			}
		}
	}
}
