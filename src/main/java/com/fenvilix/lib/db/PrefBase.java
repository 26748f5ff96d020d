/*
 * Static helpers that return the app's default shared preferences for a context, and an editor
 * whose changes persist only after commit or apply.
 */
package com.fenvilix.lib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PrefBase {

	public static SharedPreferences getSettings(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static Editor getEditor(final Context context) {
		return getSettings(context).edit();
	}
}
