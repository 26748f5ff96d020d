/*
 * Stand-in for the CydeNia engine, served nowhere: its web view, a real android WebView, and the
 * Container that lays it out in an activity with the options a script sets (frame, background,
 * close button, tool bar, scrolling, progress) and answers the loaded callback.
 */
package com.cydenia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.CydeNiaPlugin;

public class CoreWebView extends WebView {

	private final Rect mFrame = new Rect();

	public CoreWebView(Context context) {
		super(context);
	}

	/** Where the web view stands on the screen. */
	public Rect getFrame() {
		return mFrame.isEmpty() ? new Rect(getLeft(), getTop(), getRight(), getBottom()) : new Rect(mFrame);
	}

	public boolean isWebViewVisible() {
		return isShown();
	}

	public static class Container {
		private final String mId;
		private FrameLayout mView;
		private CoreWebView mWebView;
		private Button mCloseButton;
		private LinearLayout mToolBar;
		private ProgressBar mProgress;

		private Integer mBackgroundColor;
		private Rect mFrame;
		private Rect mCloseButtonFrame;
		private String[] mToolBarItems;
		private int mCanScroll = 1;
		private boolean mShowProgress;
		private String mCloseFunction;
		private String mUrl;
		private CydeNiaCallbackContext mLoadedCallback;

		Container(String id) {
			mId = id;
		}

		CoreWebView getWebView() {
			return mWebView;
		}

		/** The laid-out view, once shown; else null. */
		public View getView() {
			return mView;
		}

		public void show(Context context) {
			if (mView == null) {
				mView = new FrameLayout(context);
				mWebView = new CoreWebView(context);
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						mProgress.setVisibility(mShowProgress ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						mProgress.setVisibility(View.GONE);
						if (mLoadedCallback != null) {
							mLoadedCallback.sendStatus(CydeNiaPlugin.STATUS_OK);
							mLoadedCallback = null;
						}
					}
				});
				mView.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mProgress = new ProgressBar(context);
				mProgress.setVisibility(View.GONE);
				mView.addView(mProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				mToolBar = new LinearLayout(context);
				mView.addView(mToolBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
				mCloseButton = new Button(context);
				mCloseButton.setText("×");
				mCloseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebViewManager.close(mId);
					}
				});
				mView.addView(mCloseButton);
				((Activity) context).addContentView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				apply();
				if (mUrl != null) {
					mWebView.loadUrl(mUrl);
				}
			}
			mView.setVisibility(View.VISIBLE);
		}

		/** Hides the web view and runs the script's close function in it. */
		void close() {
			mView.setVisibility(View.GONE);
			if (mCloseFunction != null) {
				mWebView.loadUrl("javascript:" + mCloseFunction);
			}
		}

		void destroy() {
			if (mView != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
				mWebView.destroy();
			}
		}

		public void loadUrl(String url) {
			mUrl = url;
			if (mWebView != null) {
				mWebView.loadUrl(url);
			}
		}

		/** With loadedCallback, the callback hears STATUS_OK once the page has finished loading. */
		public void setLoadedCallback(boolean loadedCallback, CydeNiaCallbackContext callbackContext) {
			mLoadedCallback = loadedCallback ? callbackContext : null;
		}

		/** How the web view follows the device's rotation; the stand-in does not rotate. */
		public void setRotateMode(int rotateMode) {
		}

		public void setBackgroundColor(int color) {
			mBackgroundColor = color;
			apply();
		}

		public void setFrame(int top, int left, int width, int height) {
			mFrame = new Rect(left, top, left + width, top + height);
			apply();
		}

		/** The size of the page's content; the stand-in lays the page out at the frame's size. */
		public void setContentSize(int width, int height) {
		}

		public void setCloseButtonFrame(int top, int left, int width, int height) {
			mCloseButtonFrame = new Rect(left, top, left + width, top + height);
			apply();
		}

		public void setToolBarItems(String[] items) {
			mToolBarItems = items;
			apply();
		}

		public void setCanScroll(int canScroll) {
			mCanScroll = canScroll;
			apply();
		}

		public void setShowProgress(boolean showProgress) {
			mShowProgress = showProgress;
		}

		public void setCloseFunction(String closeFunction) {
			mCloseFunction = closeFunction;
		}

		private void apply() {
			if (mView == null) {
				return;
			}
			if (mBackgroundColor != null) {
				mView.setBackgroundColor(mBackgroundColor);
			}
			if (mFrame != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mFrame.width(), mFrame.height());
				params.leftMargin = mFrame.left;
				params.topMargin = mFrame.top;
				mView.setLayoutParams(params);
				mWebView.mFrame.set(mFrame);
			}
			mCloseButton.setVisibility(mCloseButtonFrame == null ? View.GONE : View.VISIBLE);
			if (mCloseButtonFrame != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mCloseButtonFrame.width(), mCloseButtonFrame.height());
				params.leftMargin = mCloseButtonFrame.left;
				params.topMargin = mCloseButtonFrame.top;
				mCloseButton.setLayoutParams(params);
			}
			mToolBar.removeAllViews();
			if (mToolBarItems != null) {
				for (String item : mToolBarItems) {
					Button button = new Button(mView.getContext());
					button.setText(item);
					mToolBar.addView(button);
				}
			}
			mWebView.setVerticalScrollBarEnabled(mCanScroll != 0);
			mWebView.setHorizontalScrollBarEnabled(mCanScroll != 0);
		}
	}
}
