/*
 * Fetches settings for an id in the background, stores them, may post a notification and start an
 * ad activity, then watches the foreground app to show a floating icon. onStartCommand launches
 * GetInfoTask, whose onPostExecute writes ad, forum and message values through
 * SharedPerferencesUtils and, for any non-null reply, starts a 500 ms timer. Each tick posts to
 * mHandler, compares the foreground package with the static MONITOR_PACKAGE and adds or removes
 * the icon through CustomWindowManager, clearing the icon, ad view and big window at home.
 * onDestroy stops both the timer and the task.
 */
package com.selritra.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.selritra.bean.NetResult;
import com.selritra.utils.SharedPerferencesUtils;
import com.selritra.utils.Utils;
import com.selritra.wedgit.CustomWindowManager;
import com.selritra.wedgit.FloatAdActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 监控前台应用，在指定应用中显示浮标
 */
public class FloatService extends Service {

    private static final String TAG = "FloatService";

    /**
     * 需要显示浮标的应用包名
     */
    private static String MONITOR_PACKAGE;

    //定时器，每隔0.5s检查一次前台应用
    private Timer mTimer;
    /**
     * Built on the main thread with the service, so timer ticks posted here run window changes on
     * that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the most recent fetch, which onDestroy cancels; each start with an id replaces it.
     */
    private GetInfoTask mTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "destory");
        if (CustomWindowManager.isFloatViewShowing()) {
            CustomWindowManager.removeSmallWindow(this);
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTask != null) {
            mTask.cancel(true);
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // A sticky restart can deliver a null intent, which is treated like a missing id and
        // starts no fetch.
        String id = intent == null ? null : intent.getStringExtra("id");
        if (!TextUtils.isEmpty(id)) {
            mTask = (GetInfoTask) new GetInfoTask(id).execute();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Tapping the notification opens url with ACTION_VIEW; FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent with the same request code 0.
     */
    private void createNotification(String title, String url) {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSmallIcon(getResources().getIdentifier("mf_float_icon","drawable",getPackageName()))
                        .setContentTitle(title);

       NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        resultIntent.setData(Uri.parse(url));
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this,0,resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);
        // The tag is the current time in ms, so with the fixed id 100010 each call normally posts
        // a separate notification instead of replacing the last.
        mNotificationManager.notify(String.valueOf(System.currentTimeMillis()), 100010, notificationBuilder.build());
    }

    /**
     * 请求论坛地址、广告地址及推送消息
     */
    private class GetInfoTask extends AsyncTask<Void, Void, NetResult> {

        private String id;

        public GetInfoTask(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NetResult doInBackground(Void... voids) {
            return Utils.getNetInfo(id);
        }

        @Override
        protected void onPostExecute(NetResult netResult) {
            super.onPostExecute(netResult);
            if (netResult != null) {
                String code = netResult.getCode();
                Log.e(TAG+"   code",code+"");
                // Only code "0" stores values; a reply with any other code, such as "1", still
                // reaches the timer start below.
                if (!TextUtils.isEmpty(code) && code.equals("0")) {
                    String bbs_url = netResult.getResult().getBbs_url();
                    Log.e(TAG+"    bbs_url",bbs_url+"");
                    String adv_url = netResult.getResult().getAdv_url();
                    Log.e(TAG+"  adv_url",adv_url+"");
                    String head_message = netResult.getResult().getHead_message();
                    Log.e(TAG+"  head_message",head_message+"");
                    String head_message_url = netResult.getResult().getHead_url();
                    Log.e(TAG+"  head_message_url",head_message_url+"");
                    // An empty ad URL leaves the previously stored ad flag and URL as they were,
                    // so an ad from an earlier reply can still be shown below.
                    if(!TextUtils.isEmpty(adv_url)){
                        Log.e(TAG+"adv_url",adv_url);
                       SharedPerferencesUtils.setShowAd(FloatService.this, true);
                       SharedPerferencesUtils.setAdUrl(FloatService.this, adv_url);
                    }
                    if(!TextUtils.isEmpty(bbs_url)){
                        Log.e(TAG+"bbs_url",bbs_url);
                        SharedPerferencesUtils.setBBSUrl(FloatService.this,bbs_url);
                    }
                    Log.e(TAG,"isEmpty head_message"+TextUtils.isEmpty(head_message));
                    Log.e(TAG,"isEmpty head_message_url"+TextUtils.isEmpty(head_message_url));
                    // Both message and link must be non-empty; with either missing nothing is
                    // stored and no notification is posted.
                    if(!TextUtils.isEmpty(head_message)&& !TextUtils.isEmpty(head_message_url)){
                        Log.e(TAG+"head_message",head_message);
                        SharedPerferencesUtils.setHeadMessage(FloatService.this, head_message);
                        SharedPerferencesUtils.setHeadMessageUrl(FloatService.this, head_message_url);
                        // First time only: post the notification, mark it shown and record the
                        // time.
                        if (!SharedPerferencesUtils.getPushShow(FloatService.this)){//没有显示过推送，则显示
                            createNotification(head_message,head_message_url);
                            SharedPerferencesUtils.setPushShow(FloatService.this, true);
                            SharedPerferencesUtils.setShowPushTime(FloatService.this, System.currentTimeMillis());
                        }

                        // Day count from Utils.getDays between now and the stored show time; the
                        // repeat below needs at least 1.
                        int differ = Utils.getDays(System.currentTimeMillis(), SharedPerferencesUtils.getShowTime(FloatService.this));
                        Log.e(TAG,"differ"+differ);
                        // Later replies post the same message again once the day count reaches 1,
                        // then record the new time.
                        if (SharedPerferencesUtils.getPushShow(FloatService.this)&&differ>=1){//显示过推送且相隔至少一天，则再显示
                            createNotification(head_message,head_message_url);
                            SharedPerferencesUtils.setShowPushTime(FloatService.this, System.currentTimeMillis());
                        }
                    }
                    boolean isShowAd = SharedPerferencesUtils.isShowAd(FloatService.this);
                    Log.e(TAG+"  isShowAd",isShowAd+"");
                    boolean hasShow = SharedPerferencesUtils.getHasShowAd(FloatService.this);
                    Log.e(TAG+"   hasShow",hasShow+"");
                    // The ad activity opens once ever: hasShow is persisted as true when it
                    // launches, so later replies skip it even with isShowAd set.
                    if(!hasShow&&isShowAd) {//有广告且没有显示过，则显示
                        Log.e(TAG + "显示广告", isShowAd + "");
                        // Posted so the launch runs after onPostExecute returns;
                        // setShowAdActivity(true) then keeps the timer from adding the icon over
                        // the ad.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(FloatService.this, FloatAdActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                Utils.setShowAdActivity(true);
                                SharedPerferencesUtils.setHasShowAd(FloatService.this, true);
                            }
                        });
                    }
                }
                // Reached for any non-null reply, whatever its code; the null check keeps later
                // fetches from starting a second timer.
                if (mTimer == null) {
                    //开启定时器，每隔0.5s刷新一次
                    String packageName = SharedPerferencesUtils.getPackageName(FloatService.this);
                    Log.e(TAG,"packageName="+packageName);
                    // An empty stored package leaves MONITOR_PACKAGE unchanged, null if never set,
                    // which sends every app to the removal branch.
                    if (!TextUtils.isEmpty(packageName)) {
                        MONITOR_PACKAGE = packageName;
                    }
                    mTimer = new Timer();
                    mTimer.scheduleAtFixedRate(new CheckServiceTask(), 0, 500);
                }
            }else {
                // With no reply no timer is started, so no icon monitoring runs until a later
                // start fetches successfully.
                Log.e(TAG,"netresult--null");
            }
        }
    }

    private class CheckServiceTask extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String packageName = Utils.getPackgeName(FloatService.this);
                        // Not home with an empty package name matches neither branch, so the tick
                        // does nothing.
                        if (!Utils.isHome(FloatService.this)&&!TextUtils.isEmpty(packageName)) {
                            Log.e(TAG,"Task-isHome");
                        //是否为所设定的包名
                            if (packageName.equals(MONITOR_PACKAGE)) {
                                // The icon is held back while Utils flags either the ad activity
                                // or the big view activity as showing.
                                if (!Utils.isShowAdActivity() && !Utils.isShowBigViewActivity()) {
                                    CustomWindowManager.createSmallWindow(FloatService.this, false);
                                }
                            } else {
                                // Removal runs on every tick outside the monitored app, whether or
                                // not an icon is up.
                                CustomWindowManager.removeSmallWindow(FloatService.this);
                            }
                            Log.e(TAG,"run-createsmallview");
                    } else if(Utils.isHome(FloatService.this)){
                        // At home the icon is removed unconditionally, while the ad view and big
                        // window are removed only if showing.
                        Log.e(TAG,"Task-not Home");
                        //回到桌面时移除浮标、广告和大窗口
                        CustomWindowManager.removeSmallWindow(FloatService.this);
                        if (CustomWindowManager.isAdViewShowing()) {
                            CustomWindowManager.removeAdView(FloatService.this);
                        }
                        if (CustomWindowManager.isBigViewShowing()) {
                            CustomWindowManager.removeBigWindow(FloatService.this);
                        }
                        Log.e(TAG,"run-removesmallview");
                    }
                }
            });
        }
    }
 }
