package com.cydenia.plugin;

import com.cydenia.WebViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example of the web-view plug-in (mvn -q test -Dtest=PluginExample): the engine's
 * part only, an activity with its main web view and the plug-in attached; it runs a few actions
 * and prints each answer the main web view's script gets.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	@Test
	public void run() throws Exception {
		PluginHost engine = new PluginHost();
		String[][] calls = {
				{"createWebView", "{\"webViewId\":\"news\",\"mode\":0,\"frame\":{\"top\":40,\"left\":0,\"width\":320,\"height\":200}}"},
				{"loadWebView", "{\"webViewId\":\"news\",\"url\":\"http://news.example/\"}"},
				{"existWebView", "[\"news\"]"},
				{"getWebViewFrame", "[\"news\"]"},
				{"showMsg", "[\"你好\",3,\"main\"]"},
				{"teleport", "[]"},
		};
		for (String[] call : calls) {
			engine.call(call[0], call[1]);
			System.out.println(call[0] + " " + call[1] + "\n  -> " + PluginHost.lastUrl(WebViewManager.getWebView("main")));
		}
	}
}
