/*
 * Stand-in for the MobiSage ad SDK (com.mobisage.android), an ad service that is not rebuilt here:
 * plain, with only the members the ad library calls. No ad content ever arrives.
 */
package com.mobisage.android;

import android.content.Context;

public class MobiSageManager {

	private static final MobiSageManager INSTANCE = new MobiSageManager();

	public static MobiSageManager getInstance() {
		return INSTANCE;
	}

	public void initMobiSageManager(Context context, String publisherId) {
	}
}
