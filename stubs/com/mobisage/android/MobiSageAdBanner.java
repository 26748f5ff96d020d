/*
 * Stand-in for the MobiSage ad SDK (com.mobisage.android), an ad service that is not rebuilt here:
 * plain, with only the members the ad library calls. No ad content ever arrives.
 */
package com.mobisage.android;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** A banner slot that stays empty, so it takes no room. */
public class MobiSageAdBanner {

	private final View mAdView;

	public MobiSageAdBanner(Context context) {
		mAdView = new FrameLayout(context);
	}

	public void setMobiSageAdBannerListener(MobiSageAdBannerListener listener) {
	}

	public View getAdView() {
		return mAdView;
	}
}
