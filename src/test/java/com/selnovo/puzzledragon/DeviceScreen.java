package com.selnovo.puzzledragon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * The device's screen behind a SurfaceView, which Robolectric lacks: once the view is attached, the
 * surface is created (the holder's callbacks are called), and lockCanvas hands out a Canvas that
 * draws into a bitmap of the view's size; while the app is in the background the surface is gone.
 */
@Implements(SurfaceView.class)
public class DeviceScreen extends ShadowSurfaceView {

	/**
	 * One holder serves every getHolder call, so callbacks the app adds stay registered across
	 * destroySurface and createSurface.
	 */
	private final Holder holder = new Holder();
	private boolean destroyed;

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		// Surface creation is posted to the main looper rather than run inside the attach call.
		realView.post(this::createSurface);
	}

	void createSurface() {
		destroyed = false;
		// Iterates a copy so that a callback may add or remove callbacks while it is being called.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.TRANSLUCENT, realView.getWidth(), realView.getHeight());
		}
	}

	/** The app goes to the background: the surface goes, and lockCanvas hands out none until it is created again. */
	void destroySurface() {
		destroyed = true;
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
	}

	private class Holder extends FakeSurfaceHolder {
		@Override
		public Canvas lockCanvas() {
			// createBitmap rejects a zero width or height, so a view not yet laid out still gets a
			// 1×1 bitmap. Each lock draws into a fresh bitmap, so nothing carries over between
			// frames.
			return destroyed ? null : new Canvas(Bitmap.createBitmap(Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()), Bitmap.Config.ARGB_8888));
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored and the whole surface is handed out.
			return lockCanvas();
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}
	}
}
