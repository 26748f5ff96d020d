/*
 * Stand-in for the CydeNia engine's audio capture, served nowhere; the device's microphone is not
 * rebuilt: the recording is silent, and when its time is up the callback hears its peak level, 0.
 */
package com.cydenia;

import android.os.Handler;
import android.os.Looper;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.CydeNiaPlugin;

public class AudioCapture {

	private final int mIntervalMs;
	private final CydeNiaCallbackContext mCallback;

	/** Records for intervalMs; threshold is the level the script listens for. */
	public AudioCapture(int intervalMs, double threshold, CydeNiaCallbackContext callback) {
		mIntervalMs = intervalMs;
		mCallback = callback;
	}

	public void start() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				mCallback.sendResult(CydeNiaPlugin.STATUS_OK, 0.0);
			}
		}, mIntervalMs);
	}
}
