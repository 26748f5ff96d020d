/*
 * Stand-in for the MobiSage ad SDK (com.mobisage.android), an ad service that is not rebuilt here:
 * plain, with only the members the ad library calls. No ad content ever arrives.
 */
package com.mobisage.android;

import android.content.Context;
import android.view.View;

/** A splash over the given content view; none arrives, so the listener hears an error. */
public class MobiSageAdSplash {

	public MobiSageAdSplash(Context context, View contentView, byte orientation) {
	}

	public void setMobiSageAdSplashListener(MobiSageAdSplashListener listener) {
		listener.onMobiSageSplashError();
	}
}
