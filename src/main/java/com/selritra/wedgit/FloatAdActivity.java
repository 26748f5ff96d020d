/*
 * Full-screen, title-less activity that shows the stored ad URL in a WebView, or a fixed default
 * page when no URL is stored. The close button finishes the activity and clears Utils' ad-activity
 * flag. Back presses are swallowed, so the close button is the only exit. Downloads started in the
 * page are handed to any app that can view the URL.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selritra.utils.ResourceUtils;
import com.selritra.utils.SharedPerferencesUtils;
import com.selritra.utils.Utils;

/**
 * 有广告时的全屏大图
 *
 */
public class FloatAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which otherwise makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Layout and view ids are looked up by name at runtime rather than through R constants.
        setContentView(ResourceUtils.getIdByName(this, "layout", "mf_layout_webview"));

        findViewById(ResourceUtils.getIdByName(this, "id", "mf_big_view"));
        View close = findViewById(ResourceUtils.getIdByName(this, "id", "mf_close"));
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // The close button is the only place this flag is cleared, because back presses
                // are ignored.
                Utils.setShowAdActivity(false);
            }
        });
        // With a WebViewClient set, links open inside this WebView instead of an external browser.
        WebView webView = (WebView) findViewById(ResourceUtils.getIdByName(this, "id", "mf_webview"));
        //获取webview的配置
        WebSettings settings = webView.getSettings();
        // 设置 WebView 属性，能够执行Javascript脚本 
        settings.setJavaScriptEnabled(true);
        //当前页打开url
        webView.setWebViewClient(new WebViewClient());
        //获取广告url(http)
        String adUrl = SharedPerferencesUtils.getAdUrl(this);
        //非空
        if (!TextUtils.isEmpty(adUrl)) {
            //加载网络数据
            webView.loadUrl(adUrl);
        }
        //如果未获取到数据则加载默认主页
        else {
            webView.loadUrl("http://www.sample-portal.example");
        }
        // Files are not downloaded in the WebView; the URL goes to an ACTION_VIEW intent, and
        // startActivity throws if no app handles it.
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

    /**
     * Empty on purpose so Back does nothing and the close button stays the only exit.
     */
    @Override
    public void onBackPressed() {
    }

}
