/*
 * Reads and writes named settings in one private preferences file, with a static setter and getter
 * for each key. Each setter opens the file and calls commit, which writes synchronously, so the
 * caller waits until the value is stored. String getters default to "", boolean getters to false
 * except the first-creation flag, and the time getter to 0.
 */
package com.selritra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存浮标、广告和推送的设置
 */
public class SharedPerferencesUtils {

	/**
	 * A file separate from the app's default preferences. Every key below lives only in this file.
	 */
	private static final String NAME = "mf_settings";
	private static final String GAME_PACKAGE_NAME = "game_package_name";
	private static final String AD_URL = "ad_url";
	private static final String SHOW_AD = "show_ad";
	private static final String HAS_SHOW_AD = "has_show_ad";
	private static final String BBS_URL = "bbs_url";
	private static final String HEAD_MESSAGE = "head_message";
	private static final String HEAD_MESSAGE_URL = "head_message_url";
	private static final String PUSH_SHOW = "push_show";
	private static final String SHOW_PUSH_TIME = "show_push_time";
	private static final String FIRST_CREATE_SUSPENSION = "first_create_suspension";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Pairs with getPackageName, which reads the same key.
	 */
	public static void saveGamePackageNmae(Context context, String packageName) {
		get(context).edit().putString(GAME_PACKAGE_NAME, packageName).commit();
	}

	public static String getPackageName(Context context) {
		// Gives "" rather than null when nothing has been saved, so callers can check isEmpty
		// without a null check.
		return get(context).getString(GAME_PACKAGE_NAME, "");
	}

	public static void setAdUrl(Context context, String url) {
		get(context).edit().putString(AD_URL, url).commit();
	}

	public static String getAdUrl(Context context) {
		return get(context).getString(AD_URL, "");
	}

	public static void setShowAd(Context context, boolean show) {
		get(context).edit().putBoolean(SHOW_AD, show).commit();
	}

	public static boolean isShowAd(Context context) {
		return get(context).getBoolean(SHOW_AD, false);
	}

	public static void setHasShowAd(Context context, boolean hasShow) {
		get(context).edit().putBoolean(HAS_SHOW_AD, hasShow).commit();
	}

	public static boolean getHasShowAd(Context context) {
		return get(context).getBoolean(HAS_SHOW_AD, false);
	}

	public static void setBBSUrl(Context context, String url) {
		get(context).edit().putString(BBS_URL, url).commit();
	}

	public static String getBBSUrl(Context context) {
		return get(context).getString(BBS_URL, "");
	}

	/**
	 * The head message and its URL are only written in this class; no getter here reads either key
	 * back.
	 */
	public static void setHeadMessage(Context context, String message) {
		get(context).edit().putString(HEAD_MESSAGE, message).commit();
	}

	public static void setHeadMessageUrl(Context context, String url) {
		get(context).edit().putString(HEAD_MESSAGE_URL, url).commit();
	}

	public static void setPushShow(Context context, boolean show) {
		get(context).edit().putBoolean(PUSH_SHOW, show).commit();
	}

	public static boolean getPushShow(Context context) {
		return get(context).getBoolean(PUSH_SHOW, false);
	}

	public static void setShowPushTime(Context context, long time) {
		get(context).edit().putLong(SHOW_PUSH_TIME, time).commit();
	}

	/**
	 * Reads the key that setShowPushTime writes and gives 0 when it was never set.
	 */
	public static long getShowTime(Context context) {
		return get(context).getLong(SHOW_PUSH_TIME, 0);
	}

	public static void setFirstCreateSuspension(Context context, boolean first) {
		get(context).edit().putBoolean(FIRST_CREATE_SUSPENSION, first).commit();
	}

	/**
	 * Defaults to true, so a fresh install reports a first creation until false is stored through
	 * setFirstCreateSuspension.
	 */
	public static boolean getIsFirstCreateSuspension(Context context) {
		return get(context).getBoolean(FIRST_CREATE_SUSPENSION, true);
	}
}
