/*
 * Stand-in for the servers the code calls over HTTP, which can't be had here: the game's ad
 * server (the icons and pages under the ad_img and ad_url strings), and the ad library's message
 * server (Utils.NET_SERVER_URL, JSON) and ad list server (FloatBigADActivity's getAdXml, XML).
 * It serves, on 127.0.0.1, what its starter puts in it, by scheme and path (HTTP, and HTTPS with the
 * certificate of the JVM's key store, javax.net.ssl.keyStore, that the build makes and the JVM's
 * trust store names); stubs/hosts points the servers' host names at this machine.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class StandInServer {

	private final Map<String, byte[]> mBodies = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> mTypes = new ConcurrentHashMap<String, String>();
	private final HttpServer mServer;
	private final HttpsServer mTlsServer;

	/** Listens on 127.0.0.1 at the given port, and with TLS at 443 (80 and 443: the code's URLs carry no port). */
	public StandInServer(int port) throws Exception {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		mTlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		mTlsServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		mTlsServer.createContext("/", this::handle);
		mTlsServer.start();
	}

	/** Serves body at the URL's scheme and path (its host is left aside), as the given content type. */
	public void put(String url, String contentType, byte[] body) {
		String key = url.replaceFirst("^(https?)://[^/]*", "$1:");
		mBodies.put(key, body);
		mTypes.put(key, contentType);
	}

	public void stop() {
		mServer.stop(0);
		mTlsServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String key = (exchange instanceof HttpsExchange ? "https:" : "http:") + exchange.getRequestURI().getPath();
		byte[] body = mBodies.get(key);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", mTypes.get(key));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
