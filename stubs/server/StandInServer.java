/*
 * Stand-in for the servers the code calls over HTTP, which can't be had here: the game's ad
 * server (the icons and pages under the ad_img and ad_url strings), and the ad library's message
 * server (Utils.NET_SERVER_URL, JSON) and ad list server (FloatBigADActivity's getAdXml, XML).
 * It serves, on 127.0.0.1, what its starter puts in it, by path; stubs/hosts points the servers'
 * host names at this machine.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

	private final Map<String, byte[]> mBodies = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> mTypes = new ConcurrentHashMap<String, String>();
	private final HttpServer mServer;

	/** Listens on 127.0.0.1 at the given port (80: the code's URLs carry no port). */
	public StandInServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Serves body at the URL's path (its host is left aside), as the given content type. */
	public void put(String url, String contentType, byte[] body) {
		String path = url.replaceFirst("^https?://[^/]*", "");
		mBodies.put(path, body);
		mTypes.put(path, contentType);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = mBodies.get(path);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", mTypes.get(path));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
