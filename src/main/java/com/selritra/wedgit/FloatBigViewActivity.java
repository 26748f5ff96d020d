/*
 * Shows the stored forum page, or a fixed portal page, full screen in a web view that is left only
 * through its close button, which finishes the activity and clears the show-flag in Utils. Links
 * that start a download are handed out as a view intent instead of being fetched here.
 */
package com.selritra.wedgit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selritra.utils.ResourceUtils;
import com.selritra.utils.SharedPerferencesUtils;
import com.selritra.utils.Utils;

public class FloatBigViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window settings come before super.onCreate and setContentView, since feature
		// requests must precede the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getIdByName(this, "layout",
				"mf_layout_webview"));
		findViewById(ResourceUtils.getIdByName(this,
				"id", "mf_big_view"));
		View button = findViewById(ResourceUtils.getIdByName(this, "id",
				"mf_close"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatBigViewActivity.this.finish();
				Utils.setShowBigViewActivity(false);
			}
		});
		WebView webView = (WebView) findViewById(ResourceUtils.getIdByName(this,
				"id", "mf_webview"));
		webView.setWebViewClient(new WebViewClient());
		String bbsUrl = SharedPerferencesUtils.getBBSUrl(this);
		String loadUrl;
		if (!TextUtils.isEmpty(bbsUrl))
			loadUrl = bbsUrl;
		else
			loadUrl = "http://www.portal.example";
		webView.loadUrl(loadUrl);
		// The web view does not download anything itself; the URL goes out as an ACTION_VIEW
		// intent to whichever app handles it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 屏蔽返回键，只能通过关闭按钮退出
	}
}
