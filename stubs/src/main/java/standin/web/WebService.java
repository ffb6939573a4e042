// The stand-in web service: a plain stand-in for SMP's own web server (its update feed and report
// receiver), which cannot be had. It listens on http://localhost:8888/ and serves from its working folder:
//   POST /ErrorReport/        files the report's type, plug-in, message and attachment in reports.txt
//   GET  /Update/<slug>       the newest jar of updates/<slug>/: "title", "link" and "size", a "key=value" a line
//   GET  /Update/<slug>/<jar> that jar
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WebService {
	public static void main(String[] args) throws IOException {
		start(8888, new File("."));
		System.out.println("Listening on http://localhost:8888/");
	}

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ErrorReport/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = new HashMap<String, String>();
				for (String field : new String(read(exchange.getRequestBody()), "UTF-8").split("&"))
					if (field.contains("="))
						form.put(field.substring(0, field.indexOf('=')), URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8"));
				String message = form.get("message");
				if (message == null || message.trim().isEmpty()) {
					answer(exchange, 400, "<message>Error: a report needs a message.</message>".getBytes("UTF-8"));
					return;
				}
				int number = file(new File(folder, "reports.txt"), form);
				answer(exchange, 200, ("<message>Thank you! Your " + form.get("type") + " was filed as #" + number + ".</message>").getBytes("UTF-8"));
			}
		});
		server.createContext("/Update/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String[] path = exchange.getRequestURI().getPath().substring("/Update/".length()).split("/");
				File[] jars = new File(folder, "updates/" + path[0]).listFiles();
				File newest = null;
				for (File jar : jars == null ? new File[0] : jars)
					if (jar.getName().endsWith(".jar") && (path.length > 1 ? jar.getName().equals(path[1])
							: newest == null || jar.lastModified() > newest.lastModified()))
						newest = jar;
				if (newest == null) {
					answer(exchange, 404, "Not found".getBytes("UTF-8"));
				} else if (path.length > 1) {
					answer(exchange, 200, Files.readAllBytes(newest.toPath()));
				} else {
					try {
						PluginDescriptionFile description = SimplePluginManager.describe(newest);
						answer(exchange, 200, ("title=" + description.getName() + " v" + description.getVersion() + "\nlink=http://"
								+ exchange.getRequestHeaders().getFirst("Host") + "/Update/" + path[0] + "/" + newest.getName()
								+ "\nsize=" + newest.length() + "\n").getBytes("UTF-8"));
					} catch (Exception e) {
						answer(exchange, 500, e.toString().getBytes("UTF-8"));
					}
				}
			}
		});
		server.start();
		return server;
	}

	private static synchronized int file(File reports, Map<String, String> form) throws IOException {
		int number = 1;
		if (reports.exists())
			number += new String(Files.readAllBytes(reports.toPath()), "UTF-8").split("=== Report #", -1).length - 1;
		try (Writer writer = new FileWriter(reports, true)) {
			writer.write("=== Report #" + number + " type: " + form.get("type") + " plugin: " + form.get("pluginName") + "\n"
					+ form.get("message") + "\n");
			if (form.containsKey("attachment"))
				writer.write("--- attachment ---\n" + form.get("attachment") + "\n");
		}
		return number;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
