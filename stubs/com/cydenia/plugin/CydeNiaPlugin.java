/*
 * Stand-in for the CydeNia engine, the host that loads this plug-in, which is served nowhere:
 * the plug-ins' base class, with only the members the plug-in uses.
 */
package com.cydenia.plugin;

import android.content.Context;

import com.cydenia.AppInfo;

public abstract class CydeNiaPlugin {

	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 0;
	public static final int STATUS_ALREADY_EXISTS = 2;
	public static final int STATUS_UNAVAILABLE = 3;
	public static final int STATUS_INVALID_ACTION = 4;
	public static final int STATUS_ERROR = -1;

	/** Runs an action the page's script asked for; the answer goes back through the callback. */
	public abstract void execute(String action, String args, CydeNiaCallbackContext callbackContext);

	/** The engine attaches the plug-in to its activity before the first action. */
	public void onAttach(Context context) {
		AppInfo.packageName = context.getPackageName();
	}

	public void onDestroy() {
	}
}
