/*
 * Keeps at most one of each overlay view (small icon, big view, ad view) in static fields, and
 * adds or removes it through one cached WindowManager. A non-null field means the view is on
 * screen, and the is...Showing queries only test those fields. Each view's LayoutParams are built
 * on its first creation and kept after removal, so a re-created view reuses the earlier size and
 * position. Create and remove calls are idempotent: creating a view that is already shown does
 * nothing, and so does removing one that is not shown.
 */
package com.selritra.wedgit;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.selritra.utils.SharedPerferencesUtils;

/**
 * 管理悬浮窗口,悬浮框,大图
 *
 */
public class CustomWindowManager {

    /**
     * Taken from the context of the first call and then reused, whatever context later calls pass.
     */
    private static WindowManager mWindowManager;

    private static FloatIconView floatSmallView;
    private static FloatBigView floatBigView;
    private static FloatAdView floatAdView;

    /**
     * Never reset to null, so recomputed screen or view sizes are not applied after the first
     * creation.
     */
    private static LayoutParams smallViewParams;
    private static LayoutParams bigViewParams;
    private static LayoutParams adViewParams;

    public static boolean isSmallExist = false;

    public static void createSmallWindow(Context context, boolean isAnim) {
        WindowManager windowManager = getWindowManager(context);

        // If the icon is already shown, nothing happens and isAnim is ignored.
        if (floatSmallView == null) {
            floatSmallView = new FloatIconView(context, isAnim);
            //窗口参数为空,先创建参数
            if (smallViewParams == null) {
                smallViewParams = new LayoutParams();
                // TYPE_PHONE places the window above other apps, which needs the system overlay
                // permission.
                smallViewParams.type = LayoutParams.TYPE_PHONE;
                smallViewParams.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE sends key events to the app underneath, and NOT_TOUCH_MODAL passes
                // touches outside the icon to the windows behind it.
                smallViewParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                smallViewParams.gravity = Gravity.LEFT | Gravity.TOP;
                // Taken from FloatIconView's static size only when the params are first built.
                smallViewParams.width = FloatIconView.viewWidth;
                smallViewParams.height = FloatIconView.viewHeight;
                smallViewParams.x = 0;
                smallViewParams.y = 0;
            }
            // The view and the window manager receive the same params object.
            floatSmallView.setParams(smallViewParams);
            windowManager.addView(floatSmallView, smallViewParams);
            // Records that the floating icon has been created at least once.
            SharedPerferencesUtils.setFirstCreateSuspension(context, false);
        }
    }

    public static void removeSmallWindow(Context context) {
        if (floatSmallView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatSmallView);
            floatSmallView = null;
        }
    }

    public static void createBigWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        //获取手机的宽度,高度
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // The screen size is read on every call but used only when the params are first built. It
        // centres the view, e.g. screen width 1080 and view width 600 give x = 540 - 300 = 240.
        if (floatBigView == null) {
            floatBigView = new FloatBigView(context);
            if (bigViewParams == null) {
                bigViewParams = new LayoutParams();
                bigViewParams.x = screenWidth / 2 - FloatBigView.viewWidth / 2;
                bigViewParams.y = screenHeight / 2 - FloatBigView.viewHeight / 2;
                bigViewParams.type = LayoutParams.TYPE_PHONE;
                bigViewParams.format = PixelFormat.RGBA_8888;
                // No flags are set, so unlike the small icon this window can take focus and keeps
                // touches inside it.
                bigViewParams.gravity = Gravity.LEFT | Gravity.TOP;
                bigViewParams.width = FloatBigView.viewWidth;
                bigViewParams.height = FloatBigView.viewHeight;
            }
            windowManager.addView(floatBigView, bigViewParams);
        }
    }

    public static void CreateAdView(Context context) {
        WindowManager windowManager = getWindowManager(context);
        //获取手机的宽度,高度
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (floatAdView == null) {
            // The constructor stores FloatAdView.viewWidth and viewHeight, so it must run before
            // the centring maths below reads them.
            floatAdView = new FloatAdView(context);
            if (adViewParams == null) {
                adViewParams = new LayoutParams();
                adViewParams.x = screenWidth / 2 - FloatAdView.viewWidth / 2;
                adViewParams.y = screenHeight / 2 - FloatAdView.viewHeight / 2;
                adViewParams.type = LayoutParams.TYPE_PHONE;
                adViewParams.format = PixelFormat.RGBA_8888;
                adViewParams.gravity = Gravity.LEFT | Gravity.TOP;
                adViewParams.width = FloatAdView.viewWidth;
                adViewParams.height = FloatAdView.viewHeight;
            }
            windowManager.addView(floatAdView, adViewParams);
        }
    }

    /**
     * 将大悬浮窗从屏幕上移除
     *
     * @param context 必须为应用程序的Context.
     */
    public static void removeBigWindow(Context context) {
        if (floatBigView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatBigView);
            floatBigView = null;
        }
    }

    public static void removeAdView(Context context) {
        if (floatAdView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatAdView);
            floatAdView = null;
        }
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 必须为应用程序的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        // Cached once; the javadoc requires the application context here.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 是否有悬浮窗(小图和大图)显示在屏幕上。
     *
     * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isWindowShowing() {
        // The ad view is not counted; isAdViewShowing covers it.
        return floatSmallView != null || floatBigView != null;
    }

    public static boolean isAdViewShowing() {
        return floatAdView != null;
    }

    /**
     * 判断大悬浮窗是否显示。
     *
     * @return 有大悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isBigViewShowing() {
        return floatBigView != null;
    }

    /**
     * 判断小悬浮窗是否显示。
     *
     * @return 有小悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isFloatViewShowing() {
        return floatSmallView != null;
    }

}
