/*
 * Acts as a java.util.logging handler that keeps formatted log lines in a synchronized list and
 * can post them, with a report message, to a web URL. Every record that carries an exception is
 * stored as two entries, a message line and a stack trace, and other records are stored only at
 * level ALL; either can also be echoed to online operators. Report sends a form-encoded POST with
 * the plugin name, key, type, message and, if asked, the header plus the stored log, then reads
 * the server's answer from a <message>…</message> line. ASyncReport copies the settings into a new
 * instance that shares the log list and runs it as a Bukkit async task, which then calls the given
 * listener with success or failure.
 */
package me.galnedor.SMP;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ErrorReport extends Handler implements Runnable {
	/**
	 * Default listener for instances built by the public constructor; both callbacks ignore the
	 * outcome.
	 */
	private class RListener implements ReportListener {
	
		@Override
		public void onFailed(final CommandSender sender, final ReportType reportType) {
		}
	
		@Override
		public void onSuccess(final CommandSender sender, final String returnMessage, final ReportType reportType) {
		}
	}
	public enum LogLevel {
		ALL, ERROR_ONLY
	}
	/**
	 * Each type carries a display name and the value sent as the type form field.
	 */
	public static enum ReportType {
		ERROR_REPORT("Report", "error"), SUGGESTION("Suggestion", "suggestion"), COMMENT("Comment", "comment");
		private String name = "";
		private String dbname = "";
	
		ReportType(final String name, final String dbname) {
			this.name = name;
			this.dbname = dbname;
		}
	
		public String getDBName() {
			return dbname;
		}
	
		public String getName() {
			return name;
		}
	}
	public static interface ReportListener {
		public void onFailed(CommandSender sender, ReportType reportType);
	
		public void onSuccess(CommandSender sender, String returnMessage, ReportType reportType);
	}
	private final Plugin plugin;
	private ReportType repType = ReportType.COMMENT;
	private CommandSender sender = Bukkit.getConsoleSender();
	private String url = "";
	private String key = "";
	private String msg = "";
	private String newline = "";
	private boolean log = false;
	private ReportListener listener = new RListener();
	/**
	 * Synchronized so that records added while an async report reads the list don't corrupt it;
	 * the private constructor makes each copy share this same list.
	 */
	private List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	private LogLevel logLevel = LogLevel.ERROR_ONLY;
	private boolean notify = false;
	/**
	 * Markers around the server's reply text in the response body; only the text between them is
	 * kept.
	 */
	private final String resultIdentifier = "<message>";
	private final String endResultIdentifier = "</message>";
	private String returnMsg = "";
	/**
	 * Builds a one-shot report task with its own request settings. It takes the log list from er,
	 * so the attachment holds the entries the parent handler collected, while logLevel and notify
	 * keep their defaults.
	 */
	private ErrorReport(final ErrorReport er, final Plugin plugin, final String url, final String key, final CommandSender sender, final ReportType repType, final String msg, final String newline, final boolean log, final ReportListener listener) {
		this.plugin = plugin;
		this.url = url;
		this.key = key;
		this.sender = sender;
		this.repType = repType;
		this.msg = msg;
		this.newline = newline;
		this.log = log;
		this.logs = er.logs;
		this.listener = listener;
	}
	public ErrorReport(final Plugin plugin, final String url, final String key) {
		this.plugin = plugin;
		this.url = url;
		this.key = key;
	}
	/**
	 * Joins the header and each stored entry with newLine, then replaces every '\n' left inside
	 * the header and entries as well. For example, newLine '<br>' turns a multi-line stack trace
	 * into one line with '<br>' separators.
	 */
	public String asLongString(final String newLine) {
		final StringBuilder str = new StringBuilder();
		str.append(getHeader());
		final int size = getSize();
		for (int i = 0; i < size; i++) {
			str.append(newLine);
			str.append(getLog(i));
		}
		return str.toString().replaceAll("\n", newLine);
	}
	public void ASyncReport(final CommandSender sender, final ReportType repType, final String msg, final String newLine, final boolean sendLog, final ReportListener listener) {
		// Returns at once; the copy runs later on a scheduler thread through run, so the listener
		// callbacks happen off the main server thread.
		plugin.getServer().getScheduler().scheduleAsyncDelayedTask(plugin, new ErrorReport(this, plugin, url, key, sender, repType, msg, newLine, sendLog, listener));
	}
	public void clearLog() {
		logs.clear();
	}
	@Override
	public void close() throws SecurityException {
	}
	@Override
	public void flush() {
	}
	/**
	 * Built fresh on each call, so the time and plugin states reflect the moment the report is put
	 * together; the time is given both formatted and as epoch milliseconds.
	 */
	public String getHeader() {
		final StringBuilder header = new StringBuilder();
		header.append("================\n");
		header.append("Date/Time: " + dateFormat.format(System.currentTimeMillis()) + " (" + System.currentTimeMillis() + ")\n");
		header.append("Plugins: " + getPlugins() + "\n");
		header.append("CraftBukkit version: " + Bukkit.getServer().getBukkitVersion() + "\n");
		header.append("Java: " + System.getProperty("java.version") + "\n");
		header.append("OS info: " + System.getProperty("os.arch") + " " + System.getProperty("os.name") + ", " + System.getProperty("os.version") + "\n");
		header.append("================\n");
		return header.toString();
	}
	public String getLog(final int index) {
		return logs.get(index);
	}
	public LogLevel getLogLevel() {
		return logLevel;
	}
	/**
	 * Lists every loaded plugin separated by commas, each prefixed [E] if enabled or [D] if
	 * disabled, for example "[E]SMP, [D]Other".
	 */
	public String getPlugins() {
		final StringBuilder pl = new StringBuilder();
		for (final Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
			if (!pl.toString().isEmpty()) {
				pl.append(", ");
			}
			if (plugin.isEnabled()) {
				pl.append("[E]" + plugin.getName());
			} else {
				pl.append("[D]" + plugin.getName());
			}
		}
		return pl.toString();
	}
	public String getReturnMsg() {
		return returnMsg;
	}
	public int getSize() {
		return logs.size();
	}
	public boolean isNotifyOp() {
		return notify;
	}
	/**
	 * Records with an exception are kept whatever logLevel is set to: first a level and message
	 * line, then one entry with the whole stack trace. Other records are kept only at
	 * LogLevel.ALL. With notify on, the same text goes to online operators before it is stored.
	 */
	public void log(final LogRecord rec) {
		final Throwable throwable = rec.getThrown();
		if (throwable != null) {
			final StringWriter stringwriter = new StringWriter();
			throwable.printStackTrace(new PrintWriter(stringwriter));
			if (notify) {
				notifyOp(dateFormat.format(rec.getMillis()) + " " + "[" + rec.getLevel().getLocalizedName() + "] " + rec.getMessage());
				notifyOp(dateFormat.format(rec.getMillis()) + " " + stringwriter.toString());
			}
			logs.add(dateFormat.format(rec.getMillis()) + " " + "[" + rec.getLevel().getLocalizedName() + "] " + rec.getMessage());
			logs.add(dateFormat.format(rec.getMillis()) + " " + stringwriter.toString());
		} else if (logLevel == LogLevel.ALL) {
			if (notify) {
				notifyOp(dateFormat.format(rec.getMillis()) + " " + "[" + rec.getLevel().getLocalizedName() + "] " + rec.getMessage());
			}
			logs.add(dateFormat.format(rec.getMillis()) + " " + "[" + rec.getLevel().getLocalizedName() + "] " + rec.getMessage());
		}
	}
	private String noColor(final String str) {
		return ChatColor.stripColor(str);
	}
	/**
	 * Tabs, as found in stack traces, become three spaces, and the text is then sent as one chat
	 * message per line.
	 */
	private void notifyOp(final String string) {
		for (final Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (player.isOp()) {
				sendMultiString(player, string.replaceAll("\t", "   "));
			}
		}
	}
	@Override
	public void publish(final LogRecord rec) {
		log(rec);
	}
	/**
	 * Returns true only on HTTP 200, with returnMsg holding the reply text or "No data". Any other
	 * status stores the status message in returnMsg and returns false, and any exception also
	 * returns false.
	 */
	public boolean Report(final ReportType reportType, final String msg, final String newLine, final boolean sendLog) {
		try {
			final HashMap<String, String> data = new HashMap<String, String>();
			data.put("pluginName", plugin.getDescription().getName());
			data.put("pluginKey", key);
			data.put("type", reportType.getDBName());
			data.put("message", msg);
			if (sendLog) {
				data.put("attachment", noColor(asLongString(newLine)));
			}
			final URL siteUrl = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection) siteUrl.openConnection();
			// This static call sets the redirect default for every HttpURLConnection in the JVM,
			// not just this one.
			HttpURLConnection.setFollowRedirects(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Fields are joined as key=value pairs with '&' in HashMap iteration order. Values are
			// URL-encoded as UTF-8, and keys are sent as they are.
			final Set<String> keys = data.keySet();
			final Iterator<String> keyIter = keys.iterator();
			final StringBuilder content = new StringBuilder();
			for (int i = 0; keyIter.hasNext(); i++) {
				final String key = keyIter.next();
				if (i != 0) {
					content.append("&");
				}
				content.append(key + "=" + URLEncoder.encode(data.get(key), "UTF-8"));
			}
			final PrintStream ps = new PrintStream(conn.getOutputStream());
			ps.print(content.toString());
			ps.close();
			conn.connect();
			returnMsg = "";
			if (200 == conn.getResponseCode()) {
				final BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = "";
				// Each line containing the start marker overwrites returnMsg, so the last such
				// line wins. The end marker must be on the same line; if it is missing, substring
				// throws and the report counts as failed.
				while ((line = in.readLine()) != null) {
					if (line.contains(resultIdentifier)) {
						returnMsg = line.substring(line.indexOf(resultIdentifier) + resultIdentifier.length(), line.indexOf(endResultIdentifier)).trim();
					}
				}
				in.close();
				conn.disconnect();
				if (returnMsg.isEmpty()) {
					returnMsg = "No data";
				}
				return true;
			} else {
				returnMsg = conn.getResponseMessage();
			}
			return false;
		} catch (final Exception e) {
			return false;
		}
	}
	/**
	 * Entry point for the scheduled copy. The outcome goes to the listener, along with the
	 * server's reply text on success.
	 */
	@Override
	public void run() {
		if (Report(repType, msg, newline, log)) {
			listener.onSuccess(sender, returnMsg, repType);
		} else {
			listener.onFailed(sender, repType);
		}
	}
	private void sendMultiString(final Player player, final String string) {
		for (final String str : string.split("\n")) {
			player.sendMessage(str);
		}
	}
	public void setLogLevel(final LogLevel level) {
		logLevel = level;
	}
	/**
	 * Turns echoing of stored entries to online operators on or off for later calls to log.
	 */
	public void setNotifyOp(final boolean notify) {
		this.notify = notify;
	}
}
