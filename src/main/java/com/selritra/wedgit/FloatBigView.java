/*
 * Builds a floating-window view that shows the stored forum page, or a fixed portal page when none
 * is stored, in a web view with a close button that asks CustomWindowManager to remove the big
 * window. Construction also records the layout size of the inner view in the static viewWidth and
 * viewHeight fields.
 */
package com.selritra.wedgit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.selritra.utils.ResourceUtils;
import com.selritra.utils.SharedPerferencesUtils;

public class FloatBigView extends LinearLayout {

	public static int viewWidth;

	public static int viewHeight;

	private static final String TAG = "FloatBigView";
	
	public Context context;
	
	public FloatBigView(Context context) {
		super(context);
		this.context=context;
		LayoutInflater.from(context).inflate(ResourceUtils.getIdByName(context, "layout", "mf_layout_webview"), this);
		View bigView = findViewById(ResourceUtils.getIdByName(context, "id", "mf_big_view"));
		View button=findViewById(ResourceUtils.getIdByName(context, "id", "mf_close"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomWindowManager.removeBigWindow(getContext());
			}
		});
		// Static, so each new instance overwrites the size seen through the class; layout-param
		// sizes can be the MATCH_PARENT or WRAP_CONTENT constants rather than pixels.
		viewWidth = bigView.getLayoutParams().width;
		viewHeight = bigView.getLayoutParams().height;
		WebView webView = (WebView)findViewById(ResourceUtils.getIdByName(context, "id", "mf_webview"));
		webView.setWebViewClient(new WebViewClient());
		String bbsUrl =SharedPerferencesUtils.getBBSUrl(context);
		String loadUrl;
		if(!TextUtils.isEmpty(bbsUrl))loadUrl=bbsUrl;
		else loadUrl="http://www.portal.example";
		webView.loadUrl(loadUrl);
	}

	public FloatBigView(Context context, AttributeSet attrs) {
		// Only calls super: no layout is inflated and the context field stays null.
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	@Override
	public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
		super.addOnLayoutChangeListener(listener);
		// Each added listener logs the current orientation at error level; nothing else changes.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			Log.e(TAG, "ORIENTATION_LANDSCAPE");
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			Log.e(TAG, "ORIENTATION_PORTRAIT");
	}

}
