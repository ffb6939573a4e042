/*
 * Tests the yml commands (ls, open, show, style, set, save) against a server whose cfg folder
 * holds f.yml, g.yml and a txt subfolder with a non-YAML file, with out.yml one level above. The
 * helper starts the server and moves into cfg, so every command works relative to it. Opened files
 * are printed with each value's type in angle brackets, and set changes the opened file only in
 * memory until save, unless SaveOnSet is on. The last test drives YMLIO directly without a server.
 */
package me.galnedor.SMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import me.galnedor.Util.YMLIO;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class YMLConfiguratorTest {
	/**
	 * Three levels deep with one value of each kind; checked verbatim after the set commands to
	 * show nothing was written before save.
	 */
	private static final String F_YML = "top:\n  mid:\n    flag: true\n    count: 3\n    ratio: 1.5\n    name: hello\n    items: [a, b]\nother: x\n";

	private static TestServer server(String name, String config) throws Exception {
		TestServer server = new TestServer(name);
		if (config != null)
			server.write("plugins/SMP/config.yml", config);
		server.write("cfg/f.yml", F_YML);
		server.write("cfg/g.yml", "k: v\n");
		server.write("cfg/txt/h.txt", "not yml");
		server.write("out.yml", "o: 1\n");
		server.start().send("fm cd cfg", "Current Dir");
		return server;
	}

	@Test
	public void lsListsTheYmlFilesOfTheCurrentFolder() throws Exception {
		TestServer server = server("yml-ls", null);
		// "2: " is the second numbered entry, so the wait lasts until both yml files are listed.
		String all = server.send("yml ls", "2: ");
		assertTrue(all, all.contains("YML Files in \"./cfg/\":\n1: ") && all.contains("f.yml") && all.contains("g.yml"));
		// Two numbers narrow the list; "2 2" shows entry 2 without entry 1.
		assertFalse(server.send("yml ls 2 2", "2: ").contains("1: "));
		server.send("fm cd txt", "Current Dir");
		server.send("yml ls", "No .yml file in current directory.");
		server.stop();
	}

	@Test
	public void openPrintsTheFileOrRefusesIt() throws Exception {
		TestServer server = server("yml-open", null);
		server.send("yml show", "No file opened.");
		String shown = server.send("yml open f.yml", "other: <String>x");
		assertTrue(shown, shown.contains("FILE: cfg/f.yml\n========================\ntop\n  mid\n    flag: <Boolean>true\n    count: <Int>3\n"
				+ "    ratio: <Double>1.5\n    name: <String>hello\n    items: <StringList>[a,b]\nother: <String>x"));
		server.send("yml open nope.yml", "\"nope.yml\" is not exist.");
		server.send("yml open txt", "\"txt\" is not a file.");
		server.send("yml open txt/h.txt", "\"txt/h.txt\" is not valid yml file.");
		// A path leaving the current directory is refused even though the file exists.
		server.send("yml open ../out.yml", "\"../out.yml\" is not in current directory.");
		// The refused opens keep f.yml as the opened file.
		server.send("yml show", "other: <String>x");
		// A file created after start can be opened as well.
		server.write("cfg/tmp.yml", "t: 1\n");
		server.send("yml open tmp.yml", "t: <Int>1");
		server.stop();
	}

	@Test
	public void styleSwitchesBetweenNodeAndNormal() throws Exception {
		TestServer server = server("yml-style", null);
		// node style prints full dotted paths; normal style prints an indented tree.
		server.send("yml style node", "YAML style now show as \"node\"");
		assertTrue(server.send("yml open f.yml", "other: <String>x").contains("top.mid.flag: <Boolean>true\ntop.mid.count: <Int>3\n"));
		server.send("yml style normal", "YAML style now show as \"normal\"");
		assertTrue(server.send("yml open f.yml", "other: <String>x").contains("top\n  mid\n"));
		server.stop();
	}

	@Test
	public void setChangesValuesAndSaveWritesThem() throws Exception {
		TestServer server = server("yml-set", null);
		server.send("yml open f.yml", "other");
		server.send("yml set top.mid.count i:5", "Value set.");
		// Path segments match case-insensitively, so this changes top.mid.flag; the saved file has
		// no TOP key.
		server.send("yml set TOP.Mid.FLAG b:false", "Value set.");
		server.send("yml set top.mid.ratio d:2.5", "Value set.");
		// A list without a type prefix becomes a StringList.
		server.send("yml set top.mid.items [x,y]", "Value set.");
		// Setting a value of another type than the stored one asks for force first.
		server.send("yml set top.mid.name b:true", "You are setting \"Boolean\" as \"String\".\nType \"yml set top.mid.name b:true force\" to force set the value.");
		// Only the first colon separates the type prefix, so the stored string is "a:b".
		server.send("yml set top.mid.name s:a:b", "Value set.");
		// A path that does not exist yet is only created with force; i: with a list gives an
		// IntegerList.
		server.send("yml set top.mid.nums i:[1,2]", "Path not found!");
		server.send("yml set top.mid.nums i:[1,2] force", "Value set.");
		// null with force removes the key.
		server.send("yml set other null force", "Value set.");
		assertEquals(F_YML, server.read("cfg/f.yml"));
		server.send("yml save", "File saved.");
		String shown = server.send("yml open f.yml", "nums");
		assertTrue(shown, shown.contains("flag: <Boolean>false\n    count: <Int>5\n    ratio: <Double>2.5\n    name: <String>a:b\n"
				+ "    items: <StringList>[x,y]\n    nums: <IntegerList>[1,2]"));
		server.stop();
		YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(server.dir, "cfg/f.yml"));
		assertEquals(5, saved.getInt("top.mid.count"));
		assertFalse(saved.contains("other") || saved.contains("TOP"));
	}

	@Test
	public void configDrivesSaveShowAndStyle() throws Exception {
		// SaveOnSet writes each set at once, ShowOnSet prints the file after it, and
		// ReadYMLAsNormal false shows it in node style.
		TestServer server = server("yml-config", "SMP:\n  YMLConfigurator:\n    SaveOnSet: true\n    ShowOnSet: true\n    ReadYMLAsNormal: false\n");
		server.send("yml open f.yml", "top.mid.flag: <Boolean>true");
		String set = server.send("yml set top.mid.count i:7", "top.mid.count: <Int>7");
		assertTrue(set, set.contains("Value set.\nFile saved.\n"));
		server.stop();
		assertEquals(7, YamlConfiguration.loadConfiguration(new File(server.dir, "cfg/f.yml")).getInt("top.mid.count"));
	}

	@Test
	public void notAvailableToNonOpsOrWhenDisabled() throws Exception {
		TestServer server = server("yml-off", null);
		server.send("join Bob", "joined");
		server.send("as Bob /yml ls", "Bob> Command not available.");
		server.stop();
		server = server("yml-disabled", "SMP:\n  EnableYMLConfigurator: false\n");
		server.send("yml ls", "Command not available.");
		server.stop();
	}

	@Test
	public void ymlioRules() throws Exception {
		// get with a default stores it, so the saved file holds A.B, and a fresh instance then
		// returns the stored true instead of its default false.
		File dir = new File("target/servers/ymlio");
		TestServer.delete(dir);
		File file = new File(dir, "c.yml");
		YMLIO yml = new YMLIO(file);
		assertEquals(Boolean.TRUE, yml.get("A.B", true));
		yml.save();
		assertTrue(file.isFile());
		yml = new YMLIO(file);
		assertEquals(Boolean.TRUE, yml.get("A.B", false));
		// getPath returns the stored spelling of known segments and keeps an unknown last segment
		// as typed.
		assertEquals("A.B", yml.getPath("a.b"));
		assertEquals("A.new", yml.getPath("a.new"));
		file.delete();
		// With nothing changed, save does not recreate the deleted file; setForceSave makes it
		// write anyway.
		yml.save();
		assertFalse(file.exists());
		yml.setForceSave(true);
		yml.save();
		assertTrue(file.exists());
		// Setting null removes the key.
		yml.set("A.B", null);
		assertFalse(yml.contains("A.B"));
	}
}
