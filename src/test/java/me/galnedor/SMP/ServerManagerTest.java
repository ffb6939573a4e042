/*
 * Tests SMP's update check at start and its smp update, report, suggestion and comment commands
 * against a web service on port 8888 that serves the web folder. Before each test the folder is
 * wiped and the service restarted; after each it is stopped. serve packs an SMP jar of a chosen
 * version from target/classes at updates/smp/SMP.jar, which the started servers compare with their
 * own version 1.0. Results are checked in the log, in replies to ops and in the plugins/update
 * folder.
 */
package me.galnedor.SMP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.web.WebService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ServerManagerTest {
	private final File web = new File("target/servers/web");
	private final File served = new File(web, "updates/smp/SMP.jar");
	private HttpServer service;

	@Before
	public void startService() throws Exception {
		TestServer.delete(web);
		web.mkdirs();
		service = WebService.start(8888, web);
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	private void serve(String version) throws Exception {
		// Only the me folder of target/classes is packed, with a plugin.yml that carries the given
		// version.
		TestServer.jar(served, "name: SMP\nversion: '" + version + "'\nmain: me.galnedor.SMP.SMP\n", new File("target/classes"), "me");
	}

	@Test
	public void startDownloadsANewerVersion() throws Exception {
		serve("9.0");
		TestServer server = new TestServer("update-auto").start();
		// The update notice includes the size in bytes of the served jar.
		server.await("[SMP] Checking for update...\n[INFO] [SMP] An update is available: SMP v9.0 (" + served.length() + " bytes)");
		server.send("join Ann op", "joined");
		server.send("pm reload SMP", "Ann> [SMP] Plugin updated. Reload server to complete this update.");
		server.stop();
		// The downloaded jar must be byte-for-byte the served one.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(server.dir, "plugins/update/SMP.jar").toPath()));
	}

	@Test
	public void sameVersionOrNoServiceIsNoUpdate() throws Exception {
		serve("1.0");
		TestServer server = new TestServer("update-same").start();
		server.await("[SMP] No update available.");
		server.send("smp update", "No update available.");
		server.stop();
		// With the service stopped, an unreachable update check is also reported as no update, and
		// no update folder is created.
		service.stop(0);
		server = new TestServer("update-down").start();
		server.await("[SMP] No update available.");
		server.stop();
		assertFalse(new File(server.dir, "plugins/update").exists());
	}

	@Test
	public void withoutAutoUpdateOpsAreToldAndSmpUpdateDownloads() throws Exception {
		serve("9.0");
		TestServer server = new TestServer("update-manual");
		// With EnableAutoUpdate off, the update is only announced, and the jar is not downloaded.
		server.write("plugins/SMP/config.yml", "SMP:\n  EnableAutoUpdate: false\n");
		server.start().await("[SMP] Type \"/smp update\" to update.");
		assertFalse(new File(server.dir, "plugins/update/SMP.jar").exists());
		server.send("join Bob", "joined");
		// The notice goes to the op player on join; the final check shows the non-op player never
		// got an SMP message.
		server.send("join Ann op", "Ann> [SMP] Type \"/smp update\" to update.");
		server.send("as Ann /smp update", "Ann> Plugin updated. Reload server to complete this update.");
		// A handler under /Update/smp answers 404 after 3 seconds, so the next update fails
		// slowly.
		service.createContext("/Update/smp", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.send("smp update", "Updating plugin...");
		// The console still answers pl while the update is pending, so the update does not block
		// it; the failure only arrives later.
		assertFalse(server.send("pl", "Plugin list").contains("Update failed."));
		server.await("Update failed.");
		assertFalse(server.stop().contains("Bob> [SMP]"));
		// The jar from the earlier successful update stays in place after the failed one.
		assertTrue(new File(server.dir, "plugins/update/SMP.jar").isFile());
	}

	@Test
	public void reportsReachTheService() throws Exception {
		TestServer server = new TestServer("report");
		PluginManagerTest.pluginJar(new File(server.dir, "plugins/Foo.jar"), "Foo", "1.0", "Hello", "");
		server.start().send("pm reload SMP", "Plugin successfully reloaded.");
		// The test plugin throws on "foo boom", and the report that follows attaches the log
		// containing it.
		server.send("foo boom", "IllegalStateException: boom");
		server.send("smp report it broke", "Report sent: Thank you! Your error was filed as #1.");
		server.send("smp suggestion more colours", "Suggestion sent: Thank you! Your suggestion was filed as #2.");
		server.send("join Ann op", "joined");
		server.send("as Ann /smp comment nice", "Ann> Comment sent: Thank you! Your comment was filed as #3.");
		server.send("smp comment", "Type \"smp comment <message>\" to send a comment.");
		server.send("smp foo", "Command not available.\nFor help, type \"servermanagerhelp\".");
		// With the service stopped, sending a report fails.
		service.stop(0);
		server.send("smp report again", "Failed to send report.");
		server.stop();
		String reports = new String(Files.readAllBytes(new File(web, "reports.txt").toPath()), "UTF-8");
		String first = reports.substring(0, reports.indexOf("#2"));
		// The exception line appears once in the first report's text, up to "#2", not twice.
		assertEquals(first.indexOf("executing 'foo boom'"), first.lastIndexOf("executing 'foo boom'"));
		assertTrue(reports, reports.contains("=== Report #1 type: error plugin: SMP\nit broke\n--- attachment ---\n")
				&& reports.contains("[SEVERE] Unhandled exception executing 'foo boom'|")
				&& reports.contains("#2 type: suggestion plugin: SMP\nmore colours\n") && reports.contains("#3 type: comment plugin: SMP\nnice\n"));
	}
}
