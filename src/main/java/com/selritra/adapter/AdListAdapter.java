/*
 * Backs a list of ad entries in which each AdBean row is either a native ad, when getmIsAdString
 * is "1", or a plain app entry. Clicking a plain entry shows a toast and broadcasts a download
 * request through LocalBroadcastManager. getView recycles rows with a Holder, fills native rows
 * from a MobiSageAdNative that createNative keeps per position, and hosts that ad's view in the
 * row's mf_native_mobiview frame. When an ad's content loads, its listener broadcasts
 * GET_AD_CONTENT. Layout, string and drawable ids are looked up by name through ResourceUtils.
 */
package com.selritra.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobisage.android.MobiSageAdNative;
import com.mobisage.android.MobiSageAdNativeListener;
import com.selritra.bean.AdBean;
import com.selritra.utils.ResourceUtils;
import com.selritra.wedgit.FloatBigADActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AdListAdapter extends BaseAdapter {

	ArrayList<AdBean> beans = new ArrayList<AdBean>();
	LayoutInflater inflater;
	DownloadManager manager;
	Context context;
	private MobiSageAdNative mNativead;
	/**
	 * Native ads keyed by row position as a string, so each position reuses the same ad object
	 * across getView calls.
	 */
	private HashMap<String, MobiSageAdNative> mNatives = new HashMap<String, MobiSageAdNative>();

	public AdListAdapter(Context context, DownloadManager manager) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.manager = manager;
	}

	/**
	 * A null or empty list keeps the current rows, but observers are notified either way.
	 */
	public void setBeans(ArrayList<AdBean> beans) {
		if (beans !=null && beans.size()>0) {
			this.beans = beans;
		}
		AdListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		final AdBean bean = beans.get(position);
		// A new row inflates and caches its child views in the tag; a recycled row reads them
		// back.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(ResourceUtils.getIdByName(context, "layout", "mf_ad_item"),
					null);
			holder.appDesc = (TextView) convertView.findViewById(ResourceUtils.getIdByName(context, "id",
					"mf_app_desc"));
			holder.appName = (TextView) convertView.findViewById(ResourceUtils.getIdByName(context, "id",
					"mf_app_name"));
			holder.appIcon = (ImageView) convertView.findViewById(ResourceUtils.getIdByName(context, "id",
					"mf_app_icon"));
			holder.appDown = (ImageView) convertView.findViewById(ResourceUtils.getIdByName(context, "id",
					"mf_down_app"));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		((FrameLayout) convertView.findViewById(ResourceUtils.getIdByName(context, "id",
				"mf_native_mobiview"))).removeAllViews();
		// The native frame was emptied just above because a recycled row may still hold another
		// position's ad view. Native rows fall back to the mf_no_title string when title or
		// description is empty.
		if (bean.getmIsAdString().equalsIgnoreCase("1")) {
			mNativead = createNative(position+"", context);
			// Content stays null until the ad has loaded. Until then placeholder text and icon are
			// shown, and the click listener is cleared so a recycled row does not fire an earlier
			// row's action.
			if (mNativead.getContent()!=null) {
				holder.appName.setText(TextUtils.isEmpty(mNativead.getContent().get("title").toString()) ? context.getString(ResourceUtils.getIdByName(context, "string", "mf_no_title")) : mNativead.getContent().get("title")
						.toString());
				holder.appDesc.setText(TextUtils.isEmpty(mNativead.getContent().get("desc").toString()) ? context.getString(ResourceUtils.getIdByName(context, "string", "mf_no_title")) : mNativead.getContent()
						.get(("desc")).toString());
				if (!TextUtils.isEmpty(mNativead.getContent().get("logo").toString())) {
					Picasso.with(context)
							.load(mNativead.getContent().get("logo").toString())
							.into(holder.appIcon);
				} else {
					Picasso.with(context)
							.load(ResourceUtils.getIdByName(context, "drawable", "mf_icon_picture"))
							.into(holder.appIcon);
				}
				// mNativead is overwritten on every getView call, so the click handler captures
				// this row's ad in a final local.
				final MobiSageAdNative nativead = mNativead;
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							nativead.handleClick();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				holder.appName.setText(context.getString(ResourceUtils.getIdByName(context, "string", "mf_no_title")));
				holder.appDesc.setText(context.getString(ResourceUtils.getIdByName(context, "string", "mf_no_title")));
				Picasso.with(context)
						.load(ResourceUtils.getIdByName(context, "drawable", "mf_icon_picture"))
						.into(holder.appIcon);
				convertView.setOnClickListener(null);
			}
			FrameLayout frameLayout = (FrameLayout) convertView.findViewById(ResourceUtils.getIdByName(context, "id",
					"mf_native_mobiview"));
			// A view can have only one parent, so the ad view is detached from any earlier row
			// before being added here.
			if (mNativead.getAdView().getParent() != null) {
				((ViewGroup) mNativead.getAdView().getParent()).removeView(mNativead.getAdView());
			}
			frameLayout.addView(mNativead.getAdView());
		}else {
			holder.appName.setText(bean.getmAppNameString());
			holder.appDesc.setText(bean.getmAppDesString());
			// Plain entries pass the bean's download address under "down_url" in a
			// DOWNLOAD_FILE_URL_STRING broadcast.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, 
							ResourceUtils.getIdByName(context, "string", "mf_download_now"),
							Toast.LENGTH_SHORT).show();
					Intent downloadIntent = new Intent(FloatBigADActivity.DOWNLOAD_FILE_URL_STRING);
					downloadIntent.putExtra("down_url", bean.getmAppDownString());
					LocalBroadcastManager.getInstance(context).sendBroadcast(downloadIntent);
				}
			});
			if (bean.getmIconString() != null) {
				Picasso.with(context)
				.load(bean.getmIconString())
				.into(holder.appIcon);
			}
		}

		return convertView;
	}

	/**
	 * Only content success reacts: it broadcasts GET_AD_CONTENT once an ad's content is ready, and
	 * the other callbacks do nothing.
	 */
	MobiSageAdNativeListener adNativeListener = new MobiSageAdNativeListener() {

		@Override
		public void onMobiSageNativeSuccess(MobiSageAdNative mobiSageAdNative) {
		}

		@Override
		public void onMobiSageNativeShow(MobiSageAdNative mobiSageAdNative) {
		}

		@Override
		public void onMobiSageNativePopupWindow(MobiSageAdNative mobiSageAdNative) {
		}

		@Override
		public void onMobiSageNativeHideWindow(MobiSageAdNative mobiSageAdNative) {
		}

		@Override
		public void onMobiSageNativeError(MobiSageAdNative mobiSageAdNative) {
		}

		@Override
		public void onMobiSageNativeClick(MobiSageAdNative mobiSageAdNative) {
		}

		@Override
		public void onMobiSageContentSuccess(MobiSageAdNative mobiSageAdNative) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(FloatBigADActivity.GET_AD_CONTENT));
		}

		@Override
		public void onMobiSageContentFailed(MobiSageAdNative mobiSageAdNative, String s) {
		}
	};

	class Holder {
		TextView appName;
		TextView appDesc;
		ImageView appIcon;
		ImageView appDown;
	}
	
	/**
	 * Creates the ad on the first request for a name, sized 300 by 200 density-independent pixels
	 * (600 by 400 px at density 2). It then attaches the shared listener once and caches the ad.
	 */
	private MobiSageAdNative createNative(String name, Context context) {
		if (mNatives.get(name) == null) {
			MobiSageAdNative ad = new MobiSageAdNative(context, 
					(int) (300 * context.getResources().getDisplayMetrics().density),
					(int) (200 * context.getResources().getDisplayMetrics().density),
					null);
			ad.setMobiSageAdNativeListener(adNativeListener);
			mNatives.put(name, ad);
		}
		return mNatives.get(name);
	}
}
