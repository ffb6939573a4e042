/*
 * Tests the fm file-manager commands (ls, sel, cd, mkdir, cp, mv, rm, unzip, dl, toggle) by typing
 * them into a server running in its own process, and calls FileUtil directly for its return codes.
 * Each test builds a fresh server through the helper below, which seeds a box folder with a
 * visible file, a hidden file and a subfolder. send types a line and waits until the reply holds
 * the expected text. Tests that set UseASyncOperations to false expect other reply wording than
 * the async default. The download test also runs a local HTTP server and stops it in a finally
 * block.
 */
package me.galnedor.SMP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.galnedor.Util.FileReturnCode;
import me.galnedor.Util.FileUtil;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class FileManagerTest {
	/**
	 * The seed files are written before start, so they exist when the first command runs; with a
	 * null config no config file is written beforehand and the plugin starts from its defaults.
	 */
	private static TestServer server(String name, String config) throws Exception {
		TestServer server = new TestServer(name);
		if (config != null)
			server.write("plugins/SMP/config.yml", config);
		server.write("box/a.txt", "A");
		server.write("box/.hidden", "H");
		server.write("box/sub/s.txt", "S");
		return server.start();
	}

	@Test
	public void lsListsWithFlagsAndLimits() throws Exception {
		TestServer server = server("fm-ls", null);
		// ls lists the current directory, so every ls check below depends on this cd into box.
		server.send("fm cd box", "Current Dir: ./box/");
		// The expected text also serves as the wait marker, since an ls listing ends with the
		// separator line; plain ls lists directories before files and leaves out .hidden.
		assertEquals("- sub\n- a.txt\n================", last(server.send("fm ls", "- a.txt\n================")));
		// -h adds hidden entries, so .hidden shows up here.
		assertTrue(server.send("fm ls -h", "- a.txt\n").contains("- .hidden"));
		// -f keeps only files, and -d on the next line keeps only directories.
		assertEquals("- a.txt\n================", last(server.send("fm ls -f", "- a.txt\n================")));
		assertEquals("- sub\n================", last(server.send("fm ls -d", "- sub\n================")));
		// Two numbers narrow the listing; with both set to 1 only the first entry, sub, remains.
		assertEquals("- sub\n================", last(server.send("fm ls 1 1", "- sub\n================")));
		server.send("fm ls -x", "Command contains invalid flags.");
		server.stop();
	}

	/**
	 * Keeps the block after the last separator so that earlier listings or cd output cannot match.
	 * Example: "X\n================\n- sub\n================\n" splits into "X\n" and "- sub\n"
	 * (split drops the trailing empty piece), giving "- sub\n================".
	 */
	private static String last(String output) {
		String[] parts = output.split("================\n");
		return parts[parts.length - 1] + "================";
	}

	@Test
	public void selMarksAndClears() throws Exception {
		TestServer server = server("fm-sel", null);
		server.send("fm cd box", "Current Dir");
		// Selected entries are marked "+" in ls instead of "-".
		server.send("fm sel a.txt sub", "2 items is selected.");
		assertTrue(server.send("fm ls", "a.txt").contains("+ sub\n+ a.txt"));
		// Naming an already selected entry deselects it and leaves the others selected.
		server.send("fm sel a.txt", "File is deselected.");
		assertTrue(server.send("fm ls", "a.txt").contains("+ sub\n- a.txt"));
		// sel with no names clears the whole selection.
		server.send("fm sel", "Clear selection.");
		assertTrue(server.send("fm ls", "a.txt").contains("- sub\n- a.txt"));
		server.send("fm sel nope", "Item is not existed.");
		server.stop();
	}

	@Test
	public void cdMovesAndStaysAtTheTop() throws Exception {
		TestServer server = server("fm-cd", null);
		// At the startup directory "./", cd .. stays put instead of leaving it.
		server.send("fm cd ..", "Current Dir: ./\n");
		assertTrue(server.send("fm ls", "- box").contains("Dir: ./\n"));
		server.send("fm cd box", "Current Dir: ./box/");
		server.send("fm cd sub", "Current Dir: ./box/sub/");
		server.send("fm cd ..", "Current Dir: ./box/\n");
		server.send("fm cd nope", "\"nope\" is not existed.");
		server.send("fm cd a.txt", "\"a.txt\" is not a directory.");
		// ~ goes straight back to the startup directory from any depth.
		server.send("fm cd ~", "Current Dir: ./\n");
		// The whole output of the run is checked, so an exception thrown by any cd above fails the
		// test.
		assertFalse(server.stop().contains("Exception"));
		// With StartupDirectory set to box, that folder becomes the top: cd .. cannot leave it,
		// and paths are shown as "box/" without the "./" prefix.
		server = server("fm-cd-box", "SMP:\n  FileManager:\n    StartupDirectory: box\n");
		server.send("fm cd ..", "Current Dir: box/\n");
		server.send("fm cd sub", "Current Dir: box/sub/");
		assertTrue(server.send("fm ls", "- s.txt").contains("Dir: box/sub/"));
		server.stop();
	}

	@Test
	public void fileOperationsAnswerThePlayerWhoAsked() throws Exception {
		TestServer server = server("fm-ops", null);
		// Joins an op player; "as NAME /cmd" runs a command as that player, and the "NAME>" prefix
		// on replies shows the answer went to that player rather than to the console.
		server.send("join Ann op", "joined");
		server.send("as Ann /fm cd box", "Ann> Current Dir");
		server.send("as Ann /fm mkdir new", "Ann> Directory created.");
		server.send("as Ann /fm mkdir new", "Ann> Directory already existed.");
		// Copying a directory copies its contents; the read on the next line checks the nested
		// file arrived.
		server.send("as Ann /fm cp sub copy", "Ann> \"sub\" was copied.");
		assertEquals("S", server.read("box/copy/s.txt"));
		// cp refuses a target name that already exists, even when the source is a file and the
		// target a folder.
		server.send("as Ann /fm cp a.txt copy", "Ann> \"copy\" already existed.");
		server.send("as Ann /fm cp a.txt b.txt", "Ann> \"a.txt\" was copied.");
		// The target may sit in another folder; new was made by the mkdir above.
		server.send("as Ann /fm mv b.txt new/b.txt", "Ann> \"b.txt\" was moved.");
		assertEquals("A", server.read("box/new/b.txt"));
		server.send("as Ann /fm mv nope x", "Ann> \"nope\" not existed.");
		server.send("as Ann /fm rm copy", "Ann> \"copy\" was removed.");
		server.send("as Ann /fm rm a.txt", "Ann> \"a.txt\" was removed.");
		server.send("as Ann /fm rm a.txt", "Ann> \"a.txt\" not existed.");
		server.stop();
		// Checked after stop, so the removals must really have happened on disk, including the
		// non-empty copy folder.
		assertFalse(new File(server.dir, "box/copy").exists() || new File(server.dir, "box/a.txt").exists());
	}

	@Test
	public void fileOperationsWithoutAsync() throws Exception {
		// Without async operations, replies name the kind of item (Directory, File, Item) instead
		// of quoting its name.
		TestServer server = server("fm-sync", "SMP:\n  FileManager:\n    UseASyncOperations: false\n");
		server.send("fm cd box", "Current Dir");
		server.send("fm cp sub copy", "Directory was copied.");
		server.send("fm cp a.txt copy", "Directory already existed.");
		server.send("fm mv a.txt b.txt", "File was moved.");
		server.send("fm mv a.txt c.txt", "Item not existed.");
		server.send("fm rm copy", "Directory was removed.");
		server.send("fm unzip b.txt", "\"b.txt\" is not a zip file.");
		server.stop();
		// b.txt still holds the content of the moved a.txt.
		assertEquals("A", server.read("box/b.txt"));
	}

	@Test
	public void unzipExtractsAndKeepsEntriesInside() throws Exception {
		TestServer server = server("fm-unzip", null);
		// One ordinary entry and one whose name climbs two folders up.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(server.dir, "box/x.zip")))) {
			zip.putNextEntry(new ZipEntry("d/in.txt"));
			zip.write("IN".getBytes());
			zip.putNextEntry(new ZipEntry("../../out.txt"));
			zip.write("OUT".getBytes());
		}
		server.send("fm cd box", "Current Dir");
		// Without a target, entries are extracted into the current directory.
		server.send("fm unzip x.zip", "\"x.zip\" unzipped.");
		assertEquals("IN", server.read("box/d/in.txt"));
		// With a target name, entries go into a new folder of that name; repeating it on the next
		// line is refused because the folder now exists.
		server.send("fm unzip x.zip there", "\"x.zip\" unzipped.");
		assertEquals("IN", server.read("box/there/d/in.txt"));
		server.send("fm unzip x.zip there", "\"there\" already existed.");
		server.send("fm unzip a.txt", "\"a.txt\" is not a zip file.");
		server.stop();
		// The entry whose name climbs upward must not appear at the server root or in box.
		assertFalse(new File(server.dir, "out.txt").exists() || new File(server.dir, "box/out.txt").exists());
	}

	@Test
	public void dlDownloadsFromAUrl() throws Exception {
		// The served folder lies outside every server directory; TestServer.serve binds a free
		// port, so the URL is built from the port it actually got.
		File files = new File("target/servers/fm-files");
		new File(files, "f.txt").getParentFile().mkdirs();
		java.nio.file.Files.write(new File(files, "f.txt").toPath(), "F".getBytes());
		HttpServer http = TestServer.serve(files);
		String url = "http://localhost:" + http.getAddress().getPort() + "/f.txt";
		try {
			TestServer server = server("fm-dl", null);
			server.send("fm cd box", "Current Dir");
			// Without a name the file is saved under the last segment of the URL path.
			server.send("fm dl " + url, "\"" + url + "\" downloaded.");
			assertEquals("F", server.read("box/f.txt"));
			server.send("fm dl " + url + " g.txt", "\"" + url + "\" downloaded.");
			server.send("fm dl " + url + " g.txt", "\"g.txt\" already existed.");
			server.send("fm dl nourl", "Invalid url.");
			// The unknown path gets a 404 from the HTTP server, which is reported as a failed
			// download.
			server.send("fm dl " + url + "x", "Failed to download \"" + url + "x\".");
			server.stop();
			assertEquals("F", server.read("box/g.txt"));

			// No cd here, so the synchronous download lands in the startup directory, read back at
			// the end as f.txt.
			server = server("fm-dl-sync", "SMP:\n  FileManager:\n    UseASyncOperations: false\n");
			server.send("fm dl " + url, "File downloaded.");
			server.send("fm dl " + url + "x", "Download failed.");
			server.stop();
			assertEquals("F", server.read("f.txt"));
		} finally {
			// Stops the HTTP server even when an assertion above fails.
			http.stop(0);
		}
	}

	@Test
	public void toggleRunsChatAsCommands() throws Exception {
		TestServer server = server("fm-toggle", null);
		server.send("join Ann op", "joined");
		// In file management mode, plain chat lines from that player run as fm commands without
		// the "/fm" prefix.
		server.send("as Ann /fm toggle", "Ann> Enter file management mode.");
		server.send("as Ann cd box", "Ann> Current Dir: ./box/");
		server.send("as Ann toggle", "Ann> Exit file management mode.");
		// After toggling off, the same kind of line is ordinary chat again.
		server.send("as Ann hello", "<Ann> hello");
		server.send("fm toggle", "Console is not support file management mode.");
		// The line typed while in the mode never went out as chat.
		assertFalse(server.stop().contains("<Ann> cd box"));
	}

	@Test
	public void notAvailableToNonOpsOrWhenDisabled() throws Exception {
		TestServer server = server("fm-off", null);
		server.send("join Bob", "joined");
		// A non-op player is refused and pointed to the help command.
		server.send("as Bob /fm ls", "Bob> Command not available.\nBob> For help, type \"/servermanagerhelp\".");
		server.stop();
		// With EnableFileManager false, even the console is refused.
		server = server("fm-disabled", "SMP:\n  EnableFileManager: false\n");
		server.send("fm ls", "Command not available.");
		server.stop();
	}

	@Test
	public void fileUtilRules() throws Exception {
		// Works directly on disk without a server; the third argument of Copy and Move decides
		// whether an existing target may be replaced.
		File dir = new File("target/servers/fileutil");
		TestServer.delete(dir);
		new File(dir, "src/deep").mkdirs();
		java.nio.file.Files.write(new File(dir, "src/deep/f.txt").toPath(), "F".getBytes());
		java.nio.file.Files.write(new File(dir, "taken").toPath(), "T".getBytes());
		File src = new File(dir, "src");
		File taken = new File(dir, "taken");
		assertEquals(FileReturnCode.NOT_EXIST, FileUtil.Copy(new File(dir, "none"), new File(dir, "x"), true));
		assertEquals(FileReturnCode.NOT_EXIST, FileUtil.Move(new File(dir, "none"), new File(dir, "x"), true));
		assertEquals(FileReturnCode.NOT_EXIST, FileUtil.Delete(new File(dir, "none")));
		// With replacement off, an existing target gives ALREADY_EXIST for both Copy and Move.
		assertEquals(FileReturnCode.ALREADY_EXIST, FileUtil.Copy(src, taken, false));
		assertEquals(FileReturnCode.ALREADY_EXIST, FileUtil.Move(src, taken, false));
		assertEquals(FileReturnCode.SUCCESS, FileUtil.Copy(src, new File(dir, "copy"), false));
		assertTrue(new File(dir, "copy/deep/f.txt").isFile());
		// With replacement on, Move replaces the existing file taken with the src tree and removes
		// src.
		assertEquals(FileReturnCode.SUCCESS, FileUtil.Move(src, taken, true));
		assertTrue(new File(dir, "taken/deep/f.txt").isFile() && !src.exists());
		// Delete removes a non-empty directory tree.
		assertEquals(FileReturnCode.SUCCESS, FileUtil.Delete(new File(dir, "copy")));
		assertFalse(new File(dir, "copy").exists());
	}
}
