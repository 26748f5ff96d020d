/*
 * Stand-in for the MobiSage ad SDK (com.mobisage.android), an ad service that is not rebuilt here:
 * plain, with only the members the ad library calls. No ad content ever arrives.
 */
package com.mobisage.android;

public interface MobiSageAdSplashListener {
	void onMobiSageSplashShow();

	void onMobiSageSplashError();

	void onMobiSageSplashClose();
}
