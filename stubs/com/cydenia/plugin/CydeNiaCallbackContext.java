/*
 * Stand-in for the CydeNia engine, served nowhere: the callback of one script call. Each answer
 * goes to the script of the calling web view as CydeNia.callback(id, status, result, keep).
 * It rides in an Intent extra, so it holds only the two ids.
 */
package com.cydenia.plugin;

import com.cydenia.CoreWebView;
import com.cydenia.WebViewManager;

import org.json.JSONObject;

import java.io.Serializable;

public class CydeNiaCallbackContext implements Serializable {

	private final String mCallbackId;
	private final String mWebViewId;

	public CydeNiaCallbackContext(String callbackId, String webViewId) {
		mCallbackId = callbackId;
		mWebViewId = webViewId;
	}

	/** The web view whose script made the call. */
	public String getWebViewId() {
		return mWebViewId;
	}

	public void sendStatus(int status) {
		send(status, null, false);
	}

	public void sendStatusKeepCallback(int status, boolean keepCallback) {
		send(status, null, keepCallback);
	}

	public void sendResult(int status, Object result) {
		send(status, result, false);
	}

	private void send(int status, Object result, boolean keepCallback) {
		CoreWebView webView = WebViewManager.getWebView(mWebViewId);
		if (webView != null) {
			String value = result instanceof String ? JSONObject.quote((String) result) : String.valueOf(result);
			webView.loadUrl("javascript:CydeNia.callback(" + JSONObject.quote(mCallbackId) + "," + status + "," + value + ","
					+ keepCallback + ")");
		}
	}
}
