/*
 * Supplies ViewPager pages for ad entries. Rows marked "1" become a FrameLayout hosting a cached
 * MobiSageAdNative view. Other rows become an ImageView loaded with Picasso, whose click
 * broadcasts a download request. Every page is added to the container at 300 by 200 dp.
 * notifyDataSetChanged and getItemPosition work together so that a data change makes the pager
 * rebuild its current pages instead of keeping stale ones.
 */
package com.selritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobisage.android.MobiSageAdNative;
import com.mobisage.android.MobiSageAdNativeListener;
import com.selritra.bean.AdBean;
import com.selritra.utils.ResourceUtils;
import com.selritra.wedgit.FloatBigADActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class MAdPagerAdapter extends PagerAdapter {

	ArrayList<AdBean> beans = new ArrayList<AdBean>();
	Context context;
	private int mChildCount = 0;

	/*
	 * 用于存储满帆广告对象
	 */
	private HashMap<String, MobiSageAdNative> mNatives = new HashMap<String, MobiSageAdNative>();

	public MAdPagerAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list and refreshes only when the new list has entries; an empty list leaves the
	 * pages unchanged.
	 */
	public void setBeans(ArrayList<AdBean> beans) {
		if (beans.size() > 0) {
			this.beans = beans;
			notifyDataSetChanged();
		}
	}

	public ArrayList<AdBean> getBeans() {
		return this.beans;
	}

	@Override
	public void notifyDataSetChanged() {
		// Records the page count so getItemPosition can answer POSITION_NONE that many times.
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {

		// The default answer keeps existing pages. Returning POSITION_NONE for the next
		// mChildCount calls makes the pager destroy and re-create them, so with 3 pages the first
		// 3 calls after a change return NONE.
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the key object.
		return view.equals(obj);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view;
		final AdBean bean = beans.get(position);
		if (bean.getmIsAdString().equals("1")) {
			FrameLayout frameLayout = new FrameLayout(context);
			view = frameLayout;
			// Ads are cached by position, so a re-created page must detach the ad view from its
			// old frame before adding it to the new one.
			MobiSageAdNative ad = createNative(position + "", context);
			if (ad.getAdView().getParent() != null) {
				((ViewGroup) ad.getAdView().getParent()).removeView(ad.getAdView());
			}
			frameLayout.addView(ad.getAdView());
			container.addView(
					view,
					(int) (300 * context.getResources().getDisplayMetrics().density),
					(int) (200 * context.getResources().getDisplayMetrics().density));
		} else {
			ImageView imageView = new ImageView(context);
			Picasso.with(context).load(bean.getmIconString())
					.placeholder(ResourceUtils.getIdByName(context, "drawable", "mf_icon_picture"))
					.into(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(context, ResourceUtils.getIdByName(context, "string", "mf_download_now"),
							Toast.LENGTH_SHORT).show();
					Intent downloadIntent = new Intent(FloatBigADActivity.DOWNLOAD_FILE_URL_STRING);
					downloadIntent.putExtra("down_url", bean.getmAppDownString());
					LocalBroadcastManager.getInstance(context).sendBroadcast(downloadIntent);
				}
			});
			view = imageView;
			container.addView(
					view,
					(int) (300 * context.getResources().getDisplayMetrics().density),
					(int) (200 * context.getResources().getDisplayMetrics().density));
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed; the native ad stays in mNatives and is reused by createNative.
		container.removeView((View) object);
	}

	/**
	 * Every callback of this listener is empty.
	 */
	MobiSageAdNativeListener adNativeListener = new MobiSageAdNativeListener() {

		@Override
		public void onMobiSageNativeSuccess(MobiSageAdNative mobiSageAdNative) {
		}

		@Override
		public void onMobiSageNativeShow(MobiSageAdNative mobiSageAdNative) {
		}

		public void onMobiSageNativePopupWindow(MobiSageAdNative mobiSageAdNative) {
		}

		public void onMobiSageNativeHideWindow(MobiSageAdNative mobiSageAdNative) {
		}

		public void onMobiSageNativeError(MobiSageAdNative mobiSageAdNative) {
		}

		public void onMobiSageNativeClick(MobiSageAdNative mobiSageAdNative) {
		}

		@Override
		public void onMobiSageContentSuccess(MobiSageAdNative mobiSageAdNative) {
		}

		@Override
		public void onMobiSageContentFailed(MobiSageAdNative mobiSageAdNative, String s) {
		}
	};

	private MobiSageAdNative createNative(String name, Context context) {
		if (mNatives.get(name) == null) {
			MobiSageAdNative ad = new MobiSageAdNative(context,
					(int) (300 * context.getResources().getDisplayMetrics().density),
					(int) (200 * context.getResources().getDisplayMetrics().density), null);
			ad.setMobiSageAdNativeListener(adNativeListener);
			mNatives.put(name, ad);
		}
		return mNatives.get(name);
	}
}
