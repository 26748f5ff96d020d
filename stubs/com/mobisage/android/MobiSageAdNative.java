/*
 * Stand-in for the MobiSage ad SDK (com.mobisage.android), an ad service that is not rebuilt here:
 * plain, with only the members the ad library calls. No ad content ever arrives.
 */
package com.mobisage.android;

import android.content.Context;
import android.view.View;

import java.util.Map;

/** A native ad slot of the given size that stays empty: its content never arrives. */
public class MobiSageAdNative {

	private final View mAdView;

	public MobiSageAdNative(Context context, int width, int height, String slotToken) {
		mAdView = new View(context);
	}

	public void setMobiSageAdNativeListener(MobiSageAdNativeListener listener) {
	}

	public View getAdView() {
		return mAdView;
	}

	/** The ad's title, desc and logo once it has arrived; null, as none arrives. */
	public Map<String, Object> getContent() {
		return null;
	}

	public void handleClick() {
	}
}
