/*
 * Stand-in for the MobiSage ad SDK (com.mobisage.android), an ad service that is not rebuilt here:
 * plain, with only the members the ad library calls. No ad content ever arrives.
 */
package com.mobisage.android;

public interface MobiSageAdNativeListener {
	void onMobiSageNativeSuccess(MobiSageAdNative ad);

	void onMobiSageNativeShow(MobiSageAdNative ad);

	void onMobiSageNativePopupWindow(MobiSageAdNative ad);

	void onMobiSageNativeHideWindow(MobiSageAdNative ad);

	void onMobiSageNativeError(MobiSageAdNative ad);

	void onMobiSageNativeClick(MobiSageAdNative ad);

	void onMobiSageContentSuccess(MobiSageAdNative ad);

	void onMobiSageContentFailed(MobiSageAdNative ad, String message);
}
