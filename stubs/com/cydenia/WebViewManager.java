/*
 * Stand-in for the CydeNia engine, served nowhere: its registry of web views by id. The engine's
 * own main web view is one of them too.
 */
package com.cydenia;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebViewManager {

	/** The activity that picks an image for openImagePicker. */
	public static Class<?> pickerActivityClass = CaptureActivity.class;

	private static final Map<String, CoreWebView.Container> CONTAINERS = new LinkedHashMap<String, CoreWebView.Container>();

	/** A new web view; mode 0 is shown at once, any other waits for openWebView. */
	public static CoreWebView.Container create(String id, int mode) {
		CoreWebView.Container container = new CoreWebView.Container(id);
		CONTAINERS.put(id, container);
		return container;
	}

	public static boolean exists(String id) {
		return CONTAINERS.containsKey(id);
	}

	public static CoreWebView.Container getContainer(String id) {
		return CONTAINERS.get(id);
	}

	/** The web view, once it has been shown in an activity; else null. */
	public static CoreWebView getWebView(String id) {
		CoreWebView.Container container = CONTAINERS.get(id);
		return container == null ? null : container.getWebView();
	}

	public static boolean hasContext(String id) {
		return getWebView(id) != null;
	}

	public static Context getContext(String id) {
		return getWebView(id).getContext();
	}

	public static void open(Context context, String id) {
		CONTAINERS.get(id).show(context);
	}

	public static void close(String id) {
		CONTAINERS.get(id).close();
	}

	public static void remove(String id) {
		CONTAINERS.remove(id).destroy();
	}

	/** Every web view shown so far, for the notice center. */
	public static List<CoreWebView> getWebViews() {
		List<CoreWebView> webViews = new ArrayList<CoreWebView>();
		for (CoreWebView.Container container : CONTAINERS.values()) {
			if (container.getWebView() != null) {
				webViews.add(container.getWebView());
			}
		}
		return webViews;
	}
}
