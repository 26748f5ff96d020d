/*
 * Implements a floating icon that the user drags inside a window managed by WindowManager. Touches
 * move the window by rewriting the shared layout params, and a touch that ends near where it began
 * counts as a tap, which removes the icon window and opens either the ad page or the web page
 * activity. setParams must be called with the params the view was added with before any touch
 * arrives.
 */
package com.selritra.wedgit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selritra.utils.ResourceUtils;
import com.selritra.utils.SharedPerferencesUtils;
import com.selritra.utils.Utils;

public class FloatIconView extends LinearLayout {

	public static int viewWidth;
	public static int viewHeight;
	private WindowManager windowManager;
	private WindowManager.LayoutParams mParams;
	private float mStartX;
	private float mStartY;
	private float x;
	private float y;
	private float mTouchX;
	private float mTouchY;
	/**
	 * Chooses which activity a tap opens.
	 */
	boolean isAD;

	public FloatIconView(Context context, boolean isAD) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context)
				.inflate(
						ResourceUtils.getIdByName(context, "layout",
								"mf_layout_float_icon"), this);
		View icon = findViewById(ResourceUtils.getIdByName(context, "id",
				"mf_icon"));
		View info_view = findViewById(ResourceUtils.getIdByName(context, "id",
				"mf_info_view"));
		if (info_view != null) {
			// The hint view is shown only while the first-creation preference is set.
			if (SharedPerferencesUtils.getIsFirstCreateSuspension(context)) {
				info_view.setVisibility(View.VISIBLE);
			} else {
				info_view.setVisibility(View.GONE);
			}
		}
		viewWidth = icon.getLayoutParams().width;
		viewHeight = icon.getLayoutParams().height;
		this.isAD = isAD;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		x = event.getRawX();
		// Subtracting the status bar height, taken as the top of the visible frame, converts raw
		// screen y into the window's coordinate space.
		y = event.getRawY() - statusBarHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();
			mStartX = x;
			mStartY = y;
			// 继续执行 ACTION_MOVE，更新位置
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			// Movement under 10 px on both axes counts as a tap: down at (100, 400) and up at
			// (106, 395) opens the activity, up at (115, 400) does not.
			if (Math.abs(x - mStartX) < 10 && Math.abs(y - mStartY) < 10) {
				openBigWindowActivity();
			}
			break;
		}
		return true;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
	}

	private void updateViewPosition() {
		// Keeps the finger's offset inside the icon: finger at (300, 500) holding it 20 px in from
		// left and top puts the window at (280, 480).
		mParams.x = (int) (x - mTouchX);
		mParams.y = (int) (y - mTouchY);
		windowManager.updateViewLayout(this, mParams);
	}

	private void openBigWindow() {
		CustomWindowManager.createBigWindow(getContext());
		CustomWindowManager.removeSmallWindow(getContext());
	}

	private void openBigWindowActivity() {
		// The icon window is removed first; the show-flag is set for whichever activity opens.
		CustomWindowManager.removeSmallWindow(getContext());
		Intent openMFActivty;
		if (isAD) {
			openMFActivty = new Intent(getContext(), FloatBigADActivity.class);
			Utils.setShowBigAdActivity(true);
		} else {
			openMFActivty = new Intent(getContext(), FloatBigViewActivity.class);
			Utils.setShowBigViewActivity(true);
		}
		// Required because the view's context need not be an activity.
		openMFActivty.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(openMFActivty);
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}
}
