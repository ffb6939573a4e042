/*
 * Tests the pm plugin-manager commands (ls, enable, disable, reload, load, install, update,
 * unload, uninstall) and the reporting of failed loads, using small jars packed from the compiled
 * test plugin classes. Every server made by the helper starts with Foo 1.0 in its plugins folder.
 * Before each test a local HTTP server serves Foo 2.0 and Baz 1.0 from the web folder, and it is
 * stopped after the test. A plugin's state is checked by typing its command or alias and reading
 * the version in its greeting. The "force" option acts at once, while "mark" defers the action,
 * and its effect is checked in the output of stop.
 */
package me.galnedor.SMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import me.galnedor.Util.PluginUtil;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class PluginManagerTest {
	/**
	 * Holds the jars served over HTTP; rebuilt before each test.
	 */
	private final File web = new File("target/servers/pm-web");
	private HttpServer http;
	private String url;

	/** Packs the test plug-in classes with a plugin.yml of that name and version, and a command of its name in lower case. */
	static void pluginJar(File jar, String name, String version, String main, String extra) throws Exception {
		// Only classes under the testplugin folder are packed. extra is appended after the command
		// as top-level plugin.yml lines, such as a depend list. Example: name Foo gives command
		// foo with alias foox.
		TestServer.jar(jar, "name: " + name + "\nversion: '" + version + "'\nmain: testplugin." + main + "\ncommands:\n  "
				+ name.toLowerCase() + ":\n    aliases: [" + name.toLowerCase() + "x]\n" + extra, new File("target/test-classes"), "testplugin");
	}

	/**
	 * Does not start the server, so tests can add more jars to plugins first and call start
	 * themselves.
	 */
	private static TestServer server(String name, String config) throws Exception {
		TestServer server = new TestServer(name);
		if (config != null)
			server.write("plugins/SMP/config.yml", config);
		pluginJar(new File(server.dir, "plugins/Foo.jar"), "Foo", "1.0", "Hello", "");
		return server;
	}

	@Before
	public void serveJars() throws Exception {
		// Wiped and refilled before every test, so each test sees only Foo 2.0 and Baz 1.0; url
		// ends in "/" so jar names can be appended.
		TestServer.delete(web);
		pluginJar(new File(web, "Foo.jar"), "Foo", "2.0", "Hello", "");
		pluginJar(new File(web, "Baz.jar"), "Baz", "1.0", "Hello", "");
		http = TestServer.serve(web);
		url = "http://localhost:" + http.getAddress().getPort() + "/";
	}

	@After
	public void stopServing() {
		http.stop(0);
	}

	@Test
	public void enableDisableAndReload() throws Exception {
		TestServer server = server("pm-enable", null).start();
		server.send("pm ls", "Foo, SMP");
		server.send("pm disable Foo", "Plugin successfully disabled.");
		// The server itself rejects the command of a disabled plugin.
		server.send("foo", "Cannot execute command 'foo' in plugin Foo v1.0 - plugin is disabled.");
		server.send("pm disable Foo", "Plugin already disabled.");
		server.send("pm enable Foo", "Plugin successfully enabled.");
		// The alias works as well as the command once the plugin is enabled again.
		server.send("foox", "Hello from Foo v1.0");
		server.send("pm reload Foo", "Plugin successfully reloaded.");
		server.send("pm enable Nope", "Plugin not found.");
		// Disabling SMP itself is only done with the force option.
		server.send("pm disable SMP", "Type \"pm disable SMP force\" to disable.");
		// Without a name, every plugin is affected; ls still lists them, and the pm command keeps
		// answering afterwards.
		server.send("pm disable", "All plugins successfully disabled.");
		server.send("pm ls", "Foo, SMP");
		server.send("foo", "plugin is disabled.");
		server.send("pm enable", "All plugins successfully enabled.");
		server.send("pm reload", "All plugins successfully reloaded.");
		server.send("foo", "Hello from Foo v1.0");
		server.stop();
	}

	@Test
	public void loadLoadsJarsFromThePluginsFolder() throws Exception {
		// EnableOnLoad makes a freshly loaded plugin enabled at once, so its command answers right
		// after pm load.
		TestServer server = server("pm-load", "SMP:\n  PluginManager:\n    EnableOnLoad: true\n").start();
		pluginJar(new File(server.dir, "plugins/Bar.jar"), "Bar", "1.0", "Hello", "");
		pluginJar(new File(server.dir, "plugins/Qux.jar"), "Qux", "1.0", "Hello", "");
		// Packed with no plugin.yml, so loading it fails.
		TestServer.jar(new File(server.dir, "plugins/Broken.jar"), null, new File("target/test-classes"), "testplugin");
		server.send("pm load Bar.jar", "\"Bar\" successfully loaded.");
		server.send("bar", "Hello from Bar v1.0");
		server.send("pm load Bar.jar", "\"Bar\" already loaded.");
		server.send("pm load Broken.jar", "Error while loading \"Broken.jar\" [ErrorCode:2].");
		// Without a name, jars that are not loaded yet are loaded and listed; Qux is among them.
		server.send("pm load", "Plugins loaded:\nQux");
		server.send("qux", "Hello from Qux v1.0");
		server.stop();
	}

	@Test
	public void installDownloadsAndLoads() throws Exception {
		TestServer server = server("pm-install", null).start();
		server.send("pm install " + url + "Baz.jar", "\"Baz\" successfully installed.");
		server.send("pm enable Baz", "Plugin successfully enabled.");
		server.send("baz", "Hello from Baz v1.0");
		server.stop();
		// Same install with a synchronous download; a missing jar on the HTTP server is reported
		// as a download error.
		server = server("pm-install-sync", "SMP:\n  PluginManager:\n    UseASyncDownload: false\n").start();
		server.send("pm install " + url + "Baz.jar", "\"Baz\" successfully installed.");
		server.send("pm install " + url + "Nope.jar", "Error while downloading \"" + url + "Nope.jar\".");
		server.stop();
		assertTrue(new File(server.dir, "plugins/Baz.jar").isFile());
	}

	@Test
	public void updateReplacesTheInstalledJar() throws Exception {
		TestServer server = server("pm-update", null).start();
		// The download fails, and the installed jar keeps version 1.0.
		server.send("pm update " + url + "gone/Foo.jar force", "Failed to download \"Foo.jar\".");
		assertEquals("1.0", describe(server, "plugins/Foo.jar").getVersion());
		// Without force, update only asks for confirmation.
		server.send("pm update " + url + "Foo.jar", "Type \"pm update " + url + "Foo.jar force\" to update.");
		server.send("pm update " + url + "Foo.jar force", "\"Foo\" successfully updated.");
		server.send("pm enable Foo", "enabled.");
		// After a forced update and enable, the plugin greets with the served version 2.0.
		server.send("foo", "Hello from Foo v2.0");
		server.stop();

		server = server("pm-update-mark", null).start();
		// mark defers the update: the running plugin still greets as 1.0, and the jar is replaced
		// when the server stops.
		server.send("pm update " + url + "Foo.jar mark", "Plugin successfully mark as update.");
		server.send("foo", "Hello from Foo v1.0");
		assertTrue(server.stop().contains("[SMP] Foo.jar successfully updated."));
		assertEquals("2.0", describe(server, "plugins/Foo.jar").getVersion());

		// With UseBukkitUpdate the new jar is put in plugins/update and the installed jar is left
		// at 1.0.
		server = server("pm-update-bukkit", "SMP:\n  PluginManager:\n    UseBukkitUpdate: true\n").start();
		server.send("pm update " + url + "Foo.jar force", "Reload server to complete the update.");
		server.stop();
		assertEquals("2.0", describe(server, "plugins/update/Foo.jar").getVersion());
		assertEquals("1.0", describe(server, "plugins/Foo.jar").getVersion());
	}

	@Test
	public void readingADescriptionLeavesTheJarClosed() throws Exception {
		// Installs a Bukkit server instance in this test JVM before PluginUtil is used outside a
		// server process.
		Bukkit.setServer(new CraftServer());
		File jar = new File(web, "Foo.jar");
		assertEquals("Foo", new PluginUtil(null).getPDFFromFile(jar).getName());
		// Each entry in /proc/self/fd is a descriptor this process holds open; none may point at
		// the jar once its description has been read.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath().equals(jar.getCanonicalPath()));
	}

	private static PluginDescriptionFile describe(TestServer server, String jar) throws Exception {
		// Reads plugin.yml straight from the jar on disk, independent of any running server.
		return SimplePluginManager.describe(new File(server.dir, jar));
	}

	@Test
	public void unloadRemovesThePluginAndItsCommands() throws Exception {
		// Runs with DisableOnMarkAsUnload set to true.
		TestServer server = server("pm-unload", "SMP:\n  PluginManager:\n    DisableOnMarkAsUnload: true\n").start();
		server.send("pm unload Foo", "Type \"pm unload Foo force\" to unload.");
		// A forced unload removes the plugin together with its command and its alias.
		server.send("pm unload Foo force", "Plugin successfully unloaded.");
		server.send("foo", "Unknown command.");
		server.send("foox", "Unknown command.");
		assertFalse(server.send("pm ls", "SMP").contains("Foo"));
		server.send("pm unload Foo", "Plugin not found or already unloaded.");
		// The jar stays in plugins, so it can be loaded again and then unloaded with mark, which
		// happens at stop.
		server.send("pm load Foo.jar", "\"Foo\" successfully loaded.");
		server.send("pm unload Foo mark", "Plugin successfully mark as unload.");
		assertTrue(server.stop().contains("[SMP] Foo successfully unloaded."));
		assertTrue(new File(server.dir, "plugins/Foo.jar").isFile());
	}

	@Test
	public void uninstallDeletesTheJar() throws Exception {
		TestServer server = server("pm-uninstall", null).start();
		server.send("pm uninstall Foo", "Type \"pm uninstall Foo force\" to uninstall.");
		// A forced uninstall deletes the jar at once.
		server.send("pm uninstall Foo force", "Plugin successfully uninstalled.");
		server.send("foo", "Unknown command.");
		assertFalse(new File(server.dir, "plugins/Foo.jar").exists());
		server.stop();

		server = server("pm-uninstall-mark", null).start();
		// With mark the jar stays until the server stops, and is deleted then.
		server.send("pm uninstall Foo mark", "Plugin successfully mark as uninstall.");
		assertTrue(new File(server.dir, "plugins/Foo.jar").exists());
		assertTrue(server.stop().contains("[SMP] Foo successfully uninstalled."));
		assertFalse(new File(server.dir, "plugins/Foo.jar").exists());
	}

	@Test
	public void actionsQueuedByAnotherPluginRunAtDisable() throws Exception {
		TestServer server = new TestServer("pm-queue");
		// The plugin named Queuer, with main class testplugin.Queuer, queues actions that SMP runs
		// when it is disabled at stop.
		pluginJar(new File(server.dir, "plugins/Queuer.jar"), "Queuer", "1.0", "Queuer", "");
		server.write("doomed.txt", "x");
		server.start().send("join Bob", "joined");
		server.send("join Ann op", "joined");
		server.send("queuer", "Actions queued.");
		String out = server.stop();
		// Expected: the file is deleted, a message goes to all players, one to the non-op player
		// alone, and one to ops only, which the non-op player must not get.
		assertTrue(out, out.contains("[SMP] doomed.txt successfully deleted.") && out.contains("Bob> Goodbye all")
				&& out.contains("Bob> Goodbye Bob") && out.contains("Ann> Goodbye ops") && !out.contains("Bob> Goodbye ops"));
		assertFalse(new File(server.dir, "doomed.txt").exists());
	}

	@Test
	public void failedLoadsAreReportedToLogAndOps() throws Exception {
		TestServer server = server("pm-report", null);
		// Dep depends on a plugin that does not exist, so its load fails at start.
		pluginJar(new File(server.dir, "plugins/Dep.jar"), "Dep", "1.0", "Hello", "depend: [Mi$sing]\n");
		TestServer.jar(new File(server.dir, "plugins/Broken.jar"), null, new File("target/test-classes"), "testplugin");
		server.start();
		assertTrue(server.output().contains("[SEVERE] [SMP] Error while loading Dep v1.0...\n[SEVERE] [SMP] Error: Unknown Dependency!\n"
				+ "[SEVERE] [SMP] Details: Missing [Mi$sing]\n"));
		// Both failures are logged at start, each with an error line in the configured log format.
		assertTrue(server.output().contains("[SMP] Error while loading Broken.jar...\n[SEVERE] [SMP] Error: No Description File (plugin.yml)!"));
		server.send("join Ann op", "joined");
		// Reloading SMP repeats the load errors to the op player who is online.
		server.send("pm reload SMP", "Ann> [SMP] Details: Missing [Mi$sing]");
		server.stop();
	}

	@Test
	public void vaultPermissionsDecideWhoMayUseTheManagers() throws Exception {
		TestServer server = new TestServer("pm-vault");
		// A test plugin under that name, with main class testplugin.Vault, acts as permission
		// provider; the await waits until SMP has picked it up.
		pluginJar(new File(server.dir, "plugins/Vault.jar"), "Vault", "1.0", "Vault", "");
		server.start().await("[SMP] Permission: TestPerms");
		server.send("join Carl", "joined");
		server.send("join Dave", "joined");
		// Neither player is op; the provider lets one of them use fm and refuses the other.
		server.send("as Carl /fm ls", "Carl> Dir: .");
		server.send("as Dave /fm ls", "Dave> Command not available.");
		server.stop();
	}
}
