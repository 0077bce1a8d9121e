// Stand-in for the GIS server that publishes VetMapa's layer list and KML files (it can't be had here).
// Run alone: java stubs/gis/gisstub/GisServer.java PORT DATA_DIR; the app reaches it through the JVM's
// http.proxyHost=127.0.0.1 / http.proxyPort=PORT, so requests arrive with absolute URIs.
package gisstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Answers GET /mapy/foldersapp.ashx with DATA_DIR/foldersapp.xml and GET /mapy/kmlapp.ashx?key=K
 * with DATA_DIR/K.kml; anything missing answers 404.
 */
public class GisServer {

	public static HttpServer start(final int port, final File dataDir) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, dataDir));
		server.start();
		return server;
	}

	private static void answer(final HttpExchange exchange, final File dataDir) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final String query = exchange.getRequestURI().getQuery();
		File file = null;
		if ("/mapy/foldersapp.ashx".equals(path)) {
			file = new File(dataDir, "foldersapp.xml");
		} else if ("/mapy/kmlapp.ashx".equals(path) && query != null && query.startsWith("key=")) {
			final String key = query.substring("key=".length());
			if (!key.contains("/") && !key.contains("..")) {
				file = new File(dataDir, key + ".kml");
			}
		}
		System.out.println("GIS: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ (file != null && file.isFile() ? " -> " + file.getName() : " -> 404"));
		if (file == null || !file.isFile() || !"GET".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		final byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(final String[] args) throws IOException {
		final int port = Integer.parseInt(args[0]);
		start(port, new File(args[1]));
		System.out.println("GIS stand-in on 127.0.0.1:" + port + ", data " + args[1]);
	}
}
