/*
 * Stand-in for the MobiSage ad SDK (com.mobisage.android), an ad service that is not rebuilt here:
 * plain, with only the members the ad library calls. No ad content ever arrives.
 */
package com.mobisage.android;

public interface MobiSageAdBannerListener {
	void onMobiSageBannerShow(MobiSageAdBanner banner);

	void onMobiSageBannerError(MobiSageAdBanner banner);

	void onMobiSageBannerClick(MobiSageAdBanner banner);

	void onMobiSageBannerClose(MobiSageAdBanner banner);

	void onMobiSageBannerPopupWindow(MobiSageAdBanner banner);

	void onMobiSageBannerHideWindow(MobiSageAdBanner banner);

	void onMobiSageBannerHide(MobiSageAdBanner banner);
}
