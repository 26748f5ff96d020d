/*
 * Shows a picture from a URL in an ImageView. setImageUrl starts a background thread that
 * downloads the URL once into the app's cache folder, decodes the cached file and posts the bitmap
 * back to the UI thread. mRequest holds the newest request, so a result only reaches the view if
 * no later setImageUrl call has replaced it. download writes through a temporary file so that the
 * cache check only ever finds complete files.
 */
package com.fenvilix.lib.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that shows a picture from a URL, fetched off the main thread into the cache folder.
 */
public class UrlImageView extends ImageView {

	/**
	 * The newest request, compared by identity on the UI thread so that an older download
	 * finishing late doesn't overwrite a newer picture.
	 */
	private Request mRequest = null;

	public UrlImageView(Context context) {
		super(context);
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		final Request request = new Request(url, getContext().getCacheDir());
		mRequest = request;
		new Thread(new Runnable() {
			@Override
			public void run() {
				request.setStatus(Request.Status.LOADING);
				// The cache name is the URL's hashCode in hex; for example a hash of 255 gives the
				// file "ff". An existing file is reused without any network call.
				File file = new File(request.getCacheDir(), Integer.toHexString(request.getUrl().hashCode()));
				try {
					if (!file.exists()) {
						download(request.getUrl(), file);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs even when the download failed or got a non-OK status: with no file,
				// decodeFile returns null and the view is given a null bitmap.
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				request.setStatus(Request.Status.LOADED);
				post(new Runnable() {
					@Override
					public void run() {
						if (mRequest == request) {
							setImageBitmap(bitmap);
						}
						// The request's runnable runs for every finished request, whether or not a
						// newer one replaced it.
						request.getRunnable().run();
					}
				});
			}
		}).start();
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			// A non-OK status writes nothing, so the next setImageUrl for this URL goes to the
			// network again.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			// The body goes to a ".tmp" sibling and is renamed only after a full copy, so a
			// half-written download never passes the exists check in setImageUrl.
			File tmp = new File(file.getPath() + ".tmp");
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			tmp.renameTo(file);
		} finally {
			con.disconnect();
		}
	}
}
