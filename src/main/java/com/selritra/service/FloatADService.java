/*
 * Runs a repeating foreground-app check that launches a full-screen ad activity once and then
 * shows or hides a floating icon. A start intent with a non-empty "id" extra initialises the ad
 * manager and, when a network looks connected, starts a timer firing every 500 ms. Each tick hops
 * to the main thread through mHandler, reads the foreground package and home state from Utils, and
 * drives CustomWindowManager. The static MONITOR_PACKAGE, loaded from preferences, picks the app
 * that gets the icon, and onDestroy stops the timer and removes the icon.
 */
package com.selritra.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.mobisage.android.MobiSageManager;
import com.selritra.utils.SharedPerferencesUtils;
import com.selritra.utils.Utils;
import com.selritra.wedgit.CustomWindowManager;
import com.selritra.wedgit.FloatBigADActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过MobiSageManager提供广告
 *
 */
public class FloatADService extends Service {

    /**
     * 需要显示浮标的应用包名
     */
    private static String MONITOR_PACKAGE;

    //定时器，每隔0.5s检查一次前台应用
    private Timer mTimer;
    /**
     * Built with the service on the main thread, so runnables posted from the timer thread change
     * windows on the main thread.
     */
    private Handler mHandler= new Handler();
    /**
     * Stays true until the first tick that sees a non-home app, so the big ad activity starts at
     * most once per service instance.
     */
    boolean isFirst=true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (CustomWindowManager.isFloatViewShowing()) {
            CustomWindowManager.removeSmallWindow(this);
        }
        if (mTimer!= null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; that case, like a missing id, skips all
        // setup.
        String id = intent == null ? null : intent.getStringExtra("id");
        if (!TextUtils.isEmpty(id)) {//初始化广告，再检查网络状态
            MobiSageManager.getInstance().initMobiSageManager(this, "YOUR_MOBISAGE_PUBLISHER_ID");
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI );
            //有网络时才开启定时器
            if ((mobNetInfo == null || mobNetInfo.isConnected()) && mobNetInfo != null || wifiNetInfo != null && wifiNetInfo.isConnected()) {
                // A null timer means no check is running yet, so repeated starts with an id do not
                // stack timers.
                if (mTimer == null) {
                    //开启定时器，每隔0.5s刷新一次
                    String packageName = SharedPerferencesUtils.getPackageName(this);
                    if (!TextUtils.isEmpty(packageName)) {
                        MONITOR_PACKAGE = packageName;
                    }
                    mTimer = new Timer();
                    // First check runs at once, then every 500 ms, about two checks per second.
                    mTimer.scheduleAtFixedRate(new CheckServiceTask(), 0, 500);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class CheckServiceTask extends TimerTask{

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String packageName= Utils.getPackgeName(FloatADService.this);
                    // Not home with an empty package name matches neither branch, so that tick
                    // changes nothing.
                    if(!Utils.isHome(FloatADService.this)&&!TextUtils.isEmpty(packageName)){
                        //不在桌面时，判断显示广告页面还是浮标
                        if(isFirst){//第一次创建显示Activity
                            Intent intent= new Intent(FloatADService.this, FloatBigADActivity.class);
                            Utils.setShowBigAdActivity(true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            isFirst=false;
                            startActivity(intent);
                        }else if(packageName.equals(MONITOR_PACKAGE)){
                            if(!Utils.isShowBigAdActivity()){
                                CustomWindowManager.createSmallWindow(FloatADService.this,true);
                            }
                        }else{
                            // Any other app removes the icon on every tick, whether or not one is
                            // up.
                            CustomWindowManager.removeSmallWindow(FloatADService.this);
                        }

                    }else if(Utils.isHome(FloatADService.this)){
                        //回到桌面时移除浮标、广告和大窗口
                        CustomWindowManager.removeSmallWindow(FloatADService.this);
                        if (CustomWindowManager.isAdViewShowing()){
                            CustomWindowManager.removeAdView(FloatADService.this);
                        }
                        if(CustomWindowManager.isBigViewShowing()){
                            CustomWindowManager.removeBigWindow(FloatADService.this);
                        }
                    }

                }
            });
        }
    }

 }
