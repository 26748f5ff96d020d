/*
 * Shows a full-screen ad page: a header pager that auto-advances through slides with indicator
 * dots, a list of ad entries, a footer web page and a MobiSage banner. onCreate builds the views,
 * registers three receivers and starts the pager timer and a background fetch, which parses the ad
 * XML into beanMap and posts message 1001 so the handler fills pager, list and footer on the main
 * thread. Download requests arrive as local broadcasts and are queued with DownloadManager, their
 * ids kept so the system completion broadcast can open the installer. Pause, back or close all
 * finish the page and clear its show-flag in Utils.
 */
package com.selritra.wedgit;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mobisage.android.MobiSageAdBanner;
import com.mobisage.android.MobiSageAdBannerListener;
import com.selritra.adapter.AdListAdapter;
import com.selritra.adapter.MAdPagerAdapter;
import com.selritra.bean.AdBean;
import com.selritra.http.HttpClients;
import com.selritra.http.ThreadPoolUtils;
import com.selritra.utils.ResourceUtils;
import com.selritra.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FloatBigADActivity extends Activity {
	ViewPager mViewPager;
	ListView mAdListView;
	WebView mAdWebView;
	DownloadManager manager;
	/**
	 * Action of the local broadcast that makes the list adapter redraw its rows.
	 */
	public static final String GET_AD_CONTENT = "get_ad_content";
	/**
	 * Action of the local broadcast that asks this page to download the file named by its
	 * "down_url" extra.
	 */
	public static final String DOWNLOAD_FILE_URL_STRING = "download_file_url_string";
	public AdListAdapter adapter;
	MAdPagerAdapter pagerAdapter;
	ImageView point0;
	ImageView point1;
	ImageView point2;
	ImageView point3;
	ImageView point4;
	ImageView[] pagerPointViews;
	RelativeLayout mADRelativeLayout;
	/**
	 * Ids returned by DownloadManager.enqueue for downloads started here; the completion receiver
	 * acts only on these, so finished downloads of other apps are ignored.
	 */
	ArrayList<Long> downloadIds = new ArrayList<Long>();
	/**
	 * Runs on the main thread: message 0 is the pager timer, message 1001 signals that beanMap has
	 * been filled by the background fetch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Advances one page and wraps after the fifth: current item 2 goes to 3, item 4
				// goes back to 0.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() == 4 ? 0
						: mViewPager.getCurrentItem() + 1);
				// Reposts itself, so the slide show keeps running every three seconds until
				// onDestroy removes all pending messages.
				this.sendEmptyMessageDelayed(0, 3000);
			} else if (msg.what==1001) {
				// The first web item's download string is loaded as the footer page's URL; with no
				// web items the footer is hidden instead.
				if(beanMap.get("webItem").size()>0){
					mAdWebView.loadUrl(beanMap.get("webItem").get(0).getmAppDownString());
				}else mAdWebView.setVisibility(View.GONE);
				if(beanMap.get("listItem").size()>0){
					adapter.setBeans(beanMap.get("listItem"));
				}
				if(beanMap.get("pagerItems").size()>0){
					pagerAdapter.setBeans(beanMap.get("pagerItems"));
				}
			}
		}
	};
	/**
	 * Parsed ad items grouped by section key ("webItem", "listItem", "pagerItems"); assigned by
	 * the background fetch before message 1001 is sent and read only when that message is handled.
	 */
	HashMap<String, ArrayList<AdBean>> beanMap;
	BroadcastReceiver updateReceiver, downloadReceiver;

	@Override
	protected void onPause() {
		super.onPause();
		// The page never stays behind another screen: any pause finishes it and resets the flag
		// that records it as shown.
		FloatBigADActivity.this.finish();
		Utils.setShowBigAdActivity(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the three-second pager loop and drops a pending 1001 message so no view is updated
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置内容区域
		setContentView(ResourceUtils.getIdByName(this, "layout",
				"mf_layout_ad_list"));
		// 下载
		manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// 关闭
		View button = findViewById(ResourceUtils.getIdByName(this, "id",
				"mf_close"));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FloatBigADActivity.this.finish();
				Utils.setShowBigAdActivity(false);
			}
		});
		// MobiSage广告
		mADRelativeLayout = (RelativeLayout) this.findViewById(ResourceUtils
				.getIdByName(this, "id", "mf_ad_container"));
		// 广告列表 ListView
		mAdListView = (ListView) this.findViewById(ResourceUtils.getIdByName(
				this, "id", "mf_ad_list"));
		// FooterView WebView
		View footView = LayoutInflater
				.from(this)
				.inflate(
						ResourceUtils.getIdByName(this, "layout",
								"mf_webview_layout"), null);
		mAdWebView = (WebView) footView.findViewById(ResourceUtils
				.getIdByName(this, "id", "mf_ad_webview"));
		mAdWebView.setWebViewClient(new WebViewClient());
		// Footer and header are both added before setAdapter below, which older ListView versions
		// require.
		mAdListView.addFooterView(footView);
		// Header 顶部 ViewPager
		View headView = LayoutInflater
				.from(this)
				.inflate(
						ResourceUtils.getIdByName(this, "layout",
								"mf_ad_viewpager"), null);
		mViewPager = (ViewPager) headView.findViewById(ResourceUtils
				.getIdByName(this, "id", "mf_main_pager"));
		point0 = (ImageView) headView.findViewById(ResourceUtils.getIdByName(this,
				"id", "mf_ad_point_0"));
		point1 = (ImageView) headView.findViewById(ResourceUtils.getIdByName(this,
				"id", "mf_ad_point_1"));
		point2 = (ImageView) headView.findViewById(ResourceUtils.getIdByName(this,
				"id", "mf_ad_point_2"));
		point3 = (ImageView) headView.findViewById(ResourceUtils.getIdByName(this,
				"id", "mf_ad_point_3"));
		point4 = (ImageView) headView.findViewById(ResourceUtils.getIdByName(this,
				"id", "mf_ad_point_4"));
		// Dot order matches page order; onPageSelected and the handler's wrap at index 4 both rely
		// on five pages.
		pagerPointViews = new ImageView[] { point0, point1, point2, point3,
				point4 };
		pagerAdapter = new MAdPagerAdapter(FloatBigADActivity.this);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < pagerPointViews.length; i++) {
					// The selected page's dot gets the down image and every other dot the up
					// image.
					if (i == mViewPager.getCurrentItem())
						pagerPointViews[i].setImageResource(ResourceUtils
								.getIdByName(FloatBigADActivity.this,
										"drawable", "mf_icon_point_down"));
					else
						pagerPointViews[i].setImageResource(ResourceUtils
								.getIdByName(FloatBigADActivity.this,
										"drawable", "mf_icon_point_up"));
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mAdListView.addHeaderView(headView);
		adapter = new AdListAdapter(FloatBigADActivity.this, manager);
		mAdListView.setAdapter(adapter);
		// 获取 MobiSage 广告
		showMobiSageBanner(mobiListener);
		// 接受 列表更新广播
		LocalBroadcastManager.getInstance(this).registerReceiver(
				updateReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Only redraws the rows; the adapter's data is not replaced here.
						adapter.notifyDataSetChanged();
					}
				},
				new IntentFilter(GET_AD_CONTENT));
		// 接受 下载请求广播
		LocalBroadcastManager.getInstance(this).registerReceiver(
				downloadReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						DownloadManager.Request down = new DownloadManager.Request(
								Uri.parse(intent.getStringExtra("down_url")));
						// 设置允许使用的网络类型，这里是移动网络和wifi
						down.setAllowedNetworkTypes(Request.NETWORK_MOBILE
								| Request.NETWORK_WIFI);
						down.setShowRunningNotification(true);
						down.setVisibleInDownloadsUi(false);
						// The file name is the text after the last slash of the URL, so
						// ".../files/game.apk" becomes "game.apk"; a URL with no slash gives
						// lastIndexOf -1 and the whole string is used. The null directory type
						// puts the file at the root of the app's external files directory.
						down.setDestinationInExternalFilesDir(context, null,
								intent.getStringExtra("down_url")
										.substring(
												intent.getStringExtra(
														"down_url")
														.lastIndexOf("/") + 1));
						// 将下载请求added进下载队列,返回一个下载ID
						downloadIds.add(manager.enqueue(down));
					}
				},
				new IntentFilter(DOWNLOAD_FILE_URL_STRING));
		// 注册下载完毕后广播
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The completion broadcast comes from the system DownloadManager, so this receiver is
		// registered on the context rather than with LocalBroadcastManager.
		FloatBigADActivity.this.registerReceiver(receiver, filter);
		// First tick of the pager loop; the handler keeps it going.
		handler.sendEmptyMessageDelayed(0, 3000);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Network fetch and parsing run on the thread pool, off the main thread; views are
				// touched only after the result is handed back through message 1001.
				beanMap=AdBean.parseItemList(HttpClients.doGetBytes("https://api.adsource.example/crack/v1/getAdXml"));
				handler.sendEmptyMessage(1001);
			}
		});
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Falls back to -1 when the broadcast carries no download id.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadIds.contains(id)) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(id);
				Cursor cursor = manager.query(query);
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						// Opens a view intent on the finished download's local file URI, typed as
						// an Android package so the installer handles it.
						Intent install = new Intent();
						install.setAction(Intent.ACTION_VIEW);
						install.setDataAndType(
								Uri.parse(cursor.getString(cursor
										.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))),
								"application/vnd.android.package-archive");
						startActivity(install);
					}
				}
				// Closed whether or not a row was found for the id.
				cursor.close();
			}
		}
	};

	/**
	 * 增加banner广告
	 * 
	 * @param mobiListener
	 *            banner 监听器，可为 null
	 */
	private void showMobiSageBanner(MobiSageAdBannerListener mobiListener) {
		MobiSageAdBanner mBanner = new MobiSageAdBanner(this);
		if (mobiListener != null) {
			mBanner.setMobiSageAdBannerListener(mobiListener);
		}
		// Clearing the container first makes a repeated call replace the banner rather than stack
		// a second one.
		mADRelativeLayout.removeAllViews();
		mADRelativeLayout.addView(mBanner.getAdView());
	}

	/**
	 * Every callback is empty; the listener is attached but reacts to no banner event.
	 */
	MobiSageAdBannerListener mobiListener = new MobiSageAdBannerListener() {
		@Override
		public void onMobiSageBannerShow(MobiSageAdBanner banner) {
		}

		@Override
		public void onMobiSageBannerError(MobiSageAdBanner banner) {
		}

		@Override
		public void onMobiSageBannerClick(MobiSageAdBanner banner) {
		}

		@Override
		public void onMobiSageBannerClose(MobiSageAdBanner banner) {
		}

		@Override
		public void onMobiSageBannerPopupWindow(MobiSageAdBanner banner) {
		}

		@Override
		public void onMobiSageBannerHideWindow(MobiSageAdBanner banner) {
		}

		@Override
		public void onMobiSageBannerHide(MobiSageAdBanner banner) {
		}
	};

	@Override
	public void onBackPressed() {
		// super finishes the activity; the flag is then cleared as in onPause and the close
		// button.
		super.onBackPressed();
		Utils.setShowBigAdActivity(false);
	}

}
