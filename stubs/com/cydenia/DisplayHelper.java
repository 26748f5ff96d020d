/*
 * Stand-in for the CydeNia engine, served nowhere: its display facts.
 */
package com.cydenia;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class DisplayHelper {

	/** Whether the activity shows the status bar, that is, is not full screen. */
	public static boolean hasStatusBar(Context context) {
		return !(context instanceof Activity) || (((Activity) context).getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	}
}
