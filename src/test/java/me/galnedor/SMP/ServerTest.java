/*
 * Tests start and stop messages, the default config SMP writes and keeps, the pl command and the
 * help pages.
 */
package me.galnedor.SMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class ServerTest {
	@Test
	public void startWritesConfigAndKeepsChangedValues() throws Exception {
		TestServer server = new TestServer("start").start();
		server.await("[SMP] v1.0 successfully enabled.");
		assertTrue(server.stop().contains("[SMP] v1.0 successfully disabled."));
		File file = new File(server.dir, "plugins/SMP/config.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		int values = 0;
		for (String line : server.read("plugins/SMP/config.yml").split("\n"))
			if (line.matches(" +\\w+: .+"))
				values++;
		// Counts indented "key: value" lines, which are the 18 default values written at start.
		assertEquals(18, values);
		assertEquals("&cError: &e%exception%|&cDetails: &e%message%", config.getString("SMP.LogFormat"));
		assertTrue(config.getBoolean("SMP.FileManager.UseASyncOperations"));
		assertEquals(".", config.getString("SMP.FileManager.StartupDirectory"));

		// Changes a value in the written file; the restart and stop must keep it instead of
		// rewriting the default.
		server.write("plugins/SMP/config.yml", server.read("plugins/SMP/config.yml").replace("DisablePlCommand: true", "DisablePlCommand: false"));
		server.start().send("join Bob", "joined");
		// With DisablePlCommand false, a non-op player gets the plugin list that
		// plListsPluginsForOpsOnly shows is refused by default.
		assertTrue(server.send("as Bob /pl", "Bob> SMP").contains("Plugin list [1 Plugins]"));
		server.stop();
		assertFalse(YamlConfiguration.loadConfiguration(file).getBoolean("SMP.DisablePlCommand"));
	}

	@Test
	public void plListsPluginsForOpsOnly() throws Exception {
		TestServer server = new TestServer("pl").start();
		assertTrue(server.send("pl", "\nSMP\n").contains("Plugin list [1 Plugins]: Red = Disabled   Green = Enabled"));
		server.send("join Bob", "joined");
		server.send("as Bob /pl", "Bob> You don't have permissions to do that!!");
		server.send("join Ann op", "joined");
		server.send("as Ann /pl", "Ann> Plugin list [1 Plugins]");
		assertFalse(server.stop().contains("Bob> Plugin list"));
	}

	@Test
	public void helpPrintsItsPages() throws Exception {
		TestServer server = new TestServer("help").start();
		server.send("servermanagerhelp", "filemanager/fm = File Manager commands");
		server.send("servermanagerhelp fm", "toggle = Toggle file management mode");
		server.send("servermanagerhelp types value", "TYPE:VALUE = Set type-specific value.");
		server.send("fm", "Command not available.\nFor help, type \"servermanagerhelp\".");
		server.stop();
	}
}
