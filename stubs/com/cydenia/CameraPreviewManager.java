/*
 * Stand-in for the CydeNia engine, served nowhere: its camera previews by web view id.
 */
package com.cydenia;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CameraPreviewManager {

	private static final Map<String, CameraPreview> PREVIEWS = new HashMap<String, CameraPreview>();

	public static CameraPreview get(String id) {
		return PREVIEWS.get(id);
	}

	public static CameraPreview create(Context context, String id, int top, int left, int width, int height) {
		CameraPreview preview = new CameraPreview(context, width, height);
		PREVIEWS.put(id, preview);
		return preview;
	}

	public static void remove(String id) {
		PREVIEWS.remove(id);
	}
}
