/*
 * Static helpers shared by the floating services and views: they start or stop one of two floating
 * services, track which ad screens are showing, detect the foreground app and the home screen,
 * fetch and parse server JSON into a NetResult, and start a splash ad. Both services share one
 * static started flag, so only the first start call after a close takes effect. The start methods
 * store the context that the close methods later reuse, so a close must follow a start. The other
 * flags are plain static state that callers set and read through the accessors.
 */
package com.selritra.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.mobisage.android.MobiSageAdSplash;
import com.mobisage.android.MobiSageAdSplashListener;
import com.mobisage.android.MobiSageManager;
import com.selritra.bean.NetResult;
import com.selritra.bean.Result;
import com.selritra.service.FloatADService;
import com.selritra.service.FloatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 *
 */
public class Utils {
	// 当前是否已经显示广告Acivity
	private static boolean isShowAdActivity = false;
	// 当前是否已经显示大图
	private static boolean isShowBigAdActivity = false;
	/**
	 * Kept apart from isShowBigAdActivity; nothing here reads it except its own accessors.
	 */
	private static boolean isShowBigViewActivity = false;
	// 当前是否已经开启服务
	private static boolean isStartService = false;

	/**
	 * Set only when a start method actually starts a service; both close methods stop through it,
	 * so calling one before any start uses a null context.
	 */
	private static Context mContext;

	/** 天的毫秒数 */
	private static final int TIMEMILLIS_OF_DAY = 24 * 60 * 60 * 1000;

	private static final String TAG = "Utils";
	/**
	 * The game id is appended as the id query value exactly as given, without URL encoding.
	 */
	private static final String NET_SERVER_URL = "http://api.sample-portal.example/crack/v1/getsendmsginfo?id=";

	/**
	 * 开启服务
	 *
	 * @param context
	 */
	public static void startFloatService(Context context, String packgename, String id) {
		// Both services share this one flag, so once either is started, both start methods do
		// nothing until a close method resets it; the package name and id of later calls are
		// ignored.
		if (!isStartService) {
			mContext = context;
			SharedPerferencesUtils.saveGamePackageNmae(context, packgename);
			Intent service = new Intent(context, FloatService.class);
			service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.putExtra("id", id);
			context.startService(service);
			setStartService(true);
		}
		// Logs on every call, whether or not a service was started.
		Log.e(TAG, "start-service");
	}

	/**
	 * 开启服务
	 *
	 */
	public static void startFloatADService(Context context, String packgename, String id) {
		// Same guard as startFloatService: if FloatService is already running, this does not start
		// FloatADService.
		if (!isStartService) {
			mContext = context;
			SharedPerferencesUtils.saveGamePackageNmae(context, packgename);
			Intent service = new Intent(context, FloatADService.class);
			service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.putExtra("id", id);
			context.startService(service);
			setStartService(true);
		}
	}

	/**
	 * 关闭服务
	 */
	public static void closeFloatService() {
		Intent service = new Intent(mContext, FloatService.class);
		service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.stopService(service);
		// Clearing the shared flag lets either start method run again.
		isStartService = false;
	}

	/**
	 * 关闭服务
	 *
	 */
	public static void closeFloatADService() {
		Intent service = new Intent(mContext, FloatADService.class);
		service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.stopService(service);
		// Resets the same shared flag as closeFloatService.
		isStartService = false;
	}

	/**
	 * 返回是否已显示广告Acivity
	 *
	 * @return
	 */
	public static boolean isShowAdActivity() {
		return isShowAdActivity;
	}

	/**
	 * 设置是否已显示广告Acivity
	 *
	 * @param isShowAdActivity
	 */
	public static void setShowAdActivity(boolean isShowAdActivity) {
		Utils.isShowAdActivity = isShowAdActivity;
	}

	/**
	 * 返回是否显示已悬浮框大图
	 *
	 * @return
	 */
	public static boolean isShowBigViewActivity() {
		return isShowBigViewActivity;
	}

	/**
	 * 设置是否已显示悬浮框大图
	 *
	 * @param isShowBigViewActivity
	 */
	public static void setShowBigViewActivity(boolean isShowBigViewActivity) {
		Utils.isShowBigViewActivity = isShowBigViewActivity;
	}

	/**
	 * 返回是否已开启服务
	 *
	 * @return
	 */
	public static boolean isStartService() {
		return isStartService;
	}

	/**
	 * 设置是否已开启服务
	 *
	 * @param isStartService
	 */
	public static void setStartService(boolean isStartService) {
		Utils.isStartService = isStartService;
	}

	/**
	 * 获取最前面的进程报名
	 *
	 * @param context
	 * @return
	 */
	public static String getPackgeName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the most recent task; an empty list makes the method return null, so
		// callers must handle null.
		List<RunningTaskInfo> rti = am.getRunningTasks(1);
		if (rti.isEmpty()) {
			return null;
		}
		ComponentName cn = rti.get(0).topActivity;
		String packgename = cn.getPackageName();
		return packgename;
	}

	/**
	 * 初始化广告
	 * @param context
	 * @param APId
	 */
	public static void initAd(final Context context, String APId,final View contentView){
		// The manager is initialised synchronously with the given id, before the delayed splash
		// creation below.
		MobiSageManager.getInstance().initMobiSageManager(context, APId);
		// 延迟1毫秒后开启广告
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs after about 1 ms on the Looper of the thread that called initAd, because
				// new Handler() binds to that thread; initAd therefore needs a thread that has a
				// Looper, such as the main thread.
				MobiSageAdSplash splash = new MobiSageAdSplash(context,
						contentView, (byte) 1);
				splash.setMobiSageAdSplashListener(new MobiSageAdSplashListener() {

					@Override
					public void onMobiSageSplashShow() {

					}

					@Override
					public void onMobiSageSplashError() {

					}

					@Override
					public void onMobiSageSplashClose() {

					}
				});
			}
		}, 1);
	}

	/**
	 * 判断是否回到主界面
	 *
	 * @param context
	 * @return
	 */
	public static boolean isHome(Context context) {
		List<String> homes = getHomes(context);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> rti = am.getRunningTasks(1);
		// True only if a task exists and its top activity's package is one of the launcher
		// packages; with no running task this returns false.
		if (!rti.isEmpty() && homes.contains(rti.get(0).topActivity.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lists the package of each activity answering MAIN with CATEGORY_HOME; a package with several
	 * home activities appears more than once, which does not affect contains().
	 */
	public static List<String> getHomes(Context context) {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * 获取服务器上的数据
	 * @param gameId
	 * @return
	 */
	public static NetResult getNetInfo(String gameId) {
		String url = NET_SERVER_URL + gameId;
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		NetResult netResult = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			// Any status other than 200 leaves netResult null, as do both caught exceptions, so
			// callers must check for null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				netResult = parseNetResult(result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the client's connections on success, on a non-200
			// response and on exception.
			httpClient.getConnectionManager().shutdown();
		}
		return netResult;
	}

	/**
	 * 解析网络请求到的数据
	 * @param result
	 * @return
	 */
	public static NetResult parseNetResult(String result) {
		JSONObject jsonObject;
		// Created up front so a non-null object is returned even when the JSON fails to parse.
		NetResult netResult = new NetResult();
		Result resultInfo =new Result();
		try {
			jsonObject = new JSONObject(result);
			// Read before code and message, so if "result" is missing the JSONException skips code
			// and message too and returns an empty NetResult whose result is never set.
			JSONObject resultJsonObject = jsonObject.getJSONObject("result");
			if (jsonObject.has("code")) {
				netResult.setCode(jsonObject.getString("code"));
			}
			if (jsonObject.has("message")) {
				netResult.setMessage(jsonObject.getString("message"));
			}
			if (resultJsonObject.has("adv_url")) {
				resultInfo.setAdv_url(resultJsonObject.getString("adv_url"));
			}
			if (resultJsonObject.has("bbs_url")) {
				resultInfo.setBbs_url(resultJsonObject.getString("bbs_url"));
			}
			if (resultJsonObject.has("head_message_url")) {
				// The JSON key head_message_url is stored through setHead_url.
				resultInfo.setHead_url(resultJsonObject.getString("head_message_url"));
			}
			if (resultJsonObject.has("head_message")) {
				resultInfo.setHead_message(resultJsonObject.getString("head_message"));
			}
			netResult.setResult(resultInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return netResult;
	}

	/**
	 * 退出程序
	 */
	public static void exitApp(){
		// Killing the app's own pid ends the whole process; System.exit is the next step only if
		// the process is still running.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Separate from isShowBigViewActivity; both flags are set and read only through their own
	 * accessors.
	 */
	public static boolean isShowBigAdActivity(){
		return isShowBigAdActivity;
	}

	public static void setShowBigAdActivity(boolean show){
		isShowBigAdActivity = show;
	}

	/**
	 * 获取相差的天数
	 * @param aTime
	 * @param bTime
	 * @return
	 */
	public static int getDays(long aTime, long bTime){
		Date aDate = new Date(aTime);
		Date bDate = new Date(bTime);
		// Each timestamp is cut to local midnight, so the result counts calendar-day changes, not
		// elapsed 24-hour periods. For example, a at 00:30 and b at 23:30 the day before gives 1,
		// and the result is negative when a is earlier than b.
		aDate = new Date(aDate.getYear(), aDate.getMonth(), aDate.getDate());
		bDate = new Date(bDate.getYear(), bDate.getMonth(), bDate.getDate());
		return (int)((aDate.getTime() - bDate.getTime()) / TIMEMILLIS_OF_DAY);
	}
}
