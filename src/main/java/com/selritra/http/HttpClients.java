/*
 * Fetches a URL with a plain GET and returns the whole body as bytes, or null on a non-200 status
 * or any IOException. Once a connection has been opened, it is disconnected in finally on every
 * path.
 */
package com.selritra.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求
 */
public class HttpClients {

	/**
	 * GET请求，返回内容；失败时返回null
	 */
	public static byte[] doGetBytes(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KB chunks until read returns -1, so the whole body is held in memory
			// before it is returned.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
