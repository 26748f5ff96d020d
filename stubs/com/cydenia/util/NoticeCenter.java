/*
 * Stand-in for the CydeNia engine, served nowhere: its notice center. A notice goes to the
 * script of every web view as CydeNia.onNotice(name, data).
 */
package com.cydenia.util;

import com.cydenia.CoreWebView;
import com.cydenia.WebViewManager;

import org.json.JSONObject;

public class NoticeCenter {

	private static final NoticeCenter INSTANCE = new NoticeCenter();

	public static NoticeCenter getInstance() {
		return INSTANCE;
	}

	public void postNotice(String name, JSONObject data) {
		for (CoreWebView webView : WebViewManager.getWebViews()) {
			webView.loadUrl("javascript:CydeNia.onNotice(" + JSONObject.quote(name) + "," + data + ")");
		}
	}
}
