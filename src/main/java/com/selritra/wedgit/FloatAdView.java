/*
 * Overlay version of the ad screen: it inflates the same WebView layout as FloatAdActivity and
 * loads the stored ad URL, or the default page when none is stored. The one-argument constructor
 * copies the layout's declared size into static fields, which CustomWindowManager reads to size
 * and centre the window. Its close button removes it through CustomWindowManager. Unlike the
 * activity, it does not enable JavaScript.
 */
package com.selritra.wedgit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.selritra.utils.ResourceUtils;
import com.selritra.utils.SharedPerferencesUtils;

/**
 * 显示全屏大图
 *
 */
public class FloatAdView extends LinearLayout {

    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;

    private static final String TAG = "FloatAdView";
    public Context context;


    public FloatAdView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceUtils.getIdByName(context, "layout", "mf_layout_webview"), this);
        View view = findViewById(ResourceUtils.getIdByName(context, "id", "mf_big_view"));
        View close = findViewById(ResourceUtils.getIdByName(context, "id", "mf_close"));
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing through the manager also nulls the manager's static reference, so
                // isAdViewShowing turns false and the view can be created again.
                CustomWindowManager.removeAdView(getContext());
            }
        });
        // These are the layout's declared values; MATCH_PARENT or WRAP_CONTENT would give the
        // negative constants -1 or -2. Each new instance overwrites the static fields.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        WebView webView = (WebView) findViewById(ResourceUtils.getIdByName(context, "id", "mf_webview"));
        //当前页打开url
        webView.setWebViewClient(new WebViewClient());
        //如果获取到了资源则加载网络数据
        String url = SharedPerferencesUtils.getAdUrl(context);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        //否则加载默认主页
        else {
            webView.loadUrl("http://www.sample-portal.example");
        }
    }


    /**
     * Inflates nothing, so context stays null and viewWidth and viewHeight keep their earlier
     * values.
     */
    public FloatAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
