/*
 * Builds and drives a server process for the SMP tests. The constructor wipes target/servers/NAME
 * and packs target/classes into plugins/SMP.jar, and start launches CraftServer in that folder
 * while a daemon thread appends every output line to a shared buffer. send records the buffer
 * length in mark before typing a line, and await only searches output after mark, so each
 * expectation matches only output that came after the last command. The static helpers also pack
 * jars and serve folders over HTTP for the other tests.
 */
package me.galnedor.SMP;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bukkit.craftbukkit.CraftServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The stand-in server in its own process, in target/servers/NAME, with SMP packed from target/classes. */
public class TestServer {
	final File dir;
	private Process process;
	private Writer in;
	/**
	 * StringBuffer is synchronized, since the output thread appends while the test thread reads.
	 */
	private final StringBuffer out = new StringBuffer();
	private int mark = 0;

	TestServer(String name) throws IOException {
		dir = new File("target/servers/" + name);
		// Clears any output of earlier runs so each test starts from an empty folder.
		delete(dir);
		new File(dir, "plugins").mkdirs();
		jar(new File(dir, "plugins/SMP.jar"), null, new File("target/classes"));
	}

	/**
	 * Deletes children before their folder, because File.delete fails on a non-empty directory;
	 * listFiles returns null for a plain file or a missing path, which ends the recursion.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** Packs the files under base (only those under the given folders, if any) with pluginYml as plugin.yml. */
	static void jar(File jar, String pluginYml, File base, String... folders) throws IOException {
		jar.getParentFile().mkdirs();
		try (JarOutputStream zip = new JarOutputStream(new FileOutputStream(jar))) {
			if (pluginYml != null) {
				zip.putNextEntry(new JarEntry("plugin.yml"));
				zip.write(pluginYml.getBytes("UTF-8"));
			}
			// Without folders the whole base is packed at the jar root; otherwise each folder
			// keeps its name as a prefix.
			if (folders.length == 0)
				add(zip, base, "");
			for (String folder : folders)
				add(zip, new File(base, folder), folder + "/");
		}
	}

	/**
	 * Only files become entries, named by their path under base with "/" separators. Example:
	 * target/test-classes with folder testplugin yields an entry such as testplugin/Hello.class.
	 */
	private static void add(JarOutputStream zip, File file, String name) throws IOException {
		if (file.isDirectory()) {
			for (File child : file.listFiles())
				add(zip, child, name + child.getName() + (child.isDirectory() ? "/" : ""));
		} else {
			zip.putNextEntry(new JarEntry(name));
			zip.write(Files.readAllBytes(file.toPath()));
		}
	}

	void write(String path, String text) throws IOException {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
	}

	TestServer start() throws IOException {
		// The child process gets only the classpath entry that holds CraftServer;
		// redirectErrorStream merges its error output into the captured output.
		String jar = new File(CraftServer.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", jar, CraftServer.class.getName())
				.directory(dir).redirectErrorStream(true).start();
		in = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		Thread pump = new Thread() {
			public void run() {
				try {
					for (String line; (line = reader.readLine()) != null;)
						out.append(line).append('\n');
				} catch (IOException e) {
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
		// The server prints "Done." once it has started.
		await("Done.");
		await("available"); // the update check at start is over
		return this;
	}

	/** Types a console line; answers what the server printed from then on, once it holds expect. */
	String send(String line, String expect) throws IOException {
		mark = out.length();
		in.write(line + "\n");
		in.flush();
		return await(expect);
	}

	String await(String expect) {
		// Polls every 20 ms for up to 20 seconds; fail throws, which ends the wait with the output
		// seen so far.
		long end = System.currentTimeMillis() + 20000;
		while (!out.substring(mark).contains(expect)) {
			if (System.currentTimeMillis() > end)
				fail("No \"" + expect + "\" in:\n" + out.substring(mark));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				fail();
			}
		}
		return out.substring(mark);
	}

	/** Stops the server and answers its whole output. */
	String stop() throws Exception {
		send("stop", "Server stopped.");
		// Waits for the process to exit as well, so files checked after stop are in their final
		// state.
		process.waitFor();
		return out.toString();
	}

	/**
	 * Unlike await, returns everything since start, ignoring mark.
	 */
	String output() {
		return out.toString();
	}

	/** A small HTTP server on this machine serving the files of folder; its address is http://localhost:PORT/. */
	static HttpServer serve(final File folder) throws IOException {
		// Port 0 lets the system pick a free port, which callers read from getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The request path is resolved inside folder.
				File file = new File(folder, exchange.getRequestURI().getPath());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				// A missing file gets 404; a length of -1 tells HttpServer there is no response
				// body.
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		http.start();
		return http;
	}
}
