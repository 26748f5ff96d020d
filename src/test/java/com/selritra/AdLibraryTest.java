/*
 * Drives the ad library end to end under Robolectric, with a local server answering the messages
 * and ad-list addresses and AdHost setting the foreground task and running services. Before each
 * test, Host.newProcess is given the library's classes and the LocalBroadcastManager instance is
 * cleared; after each test, services and the server are stopped. Small helpers read what a user
 * would see: the overlay windows, the float icon among them and the posted notifications. The
 * tests check the order the library keeps: the message is saved and notified, the full-screen ad
 * is shown once, and then the icon shows only while the game is in front.
 */
package com.selritra;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovo.puzzledragon.Host;
import com.selritra.adapter.AdListAdapter;
import com.selritra.bean.AdBean;
import com.selritra.bean.NetResult;
import com.selritra.service.FloatADService;
import com.selritra.service.FloatService;
import com.selritra.utils.ResourceUtils;
import com.selritra.utils.SharedPerferencesUtils;
import com.selritra.utils.Utils;
import com.selritra.wedgit.CustomWindowManager;
import com.selritra.wedgit.FloatAdActivity;
import com.selritra.wedgit.FloatBigADActivity;
import com.selritra.wedgit.FloatBigViewActivity;
import com.selritra.wedgit.FloatIconView;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest {

	static final String GAME = "com.example.game";
	static final String MESSAGES = "http://api.sample-portal.example/crack/v1/getsendmsginfo";
	static final String AD_LIST = "https://api.adsource.example/crack/v1/getAdXml";
	/**
	 * Code "0" with all four result fields: adv_url and bbs_url are later read back from
	 * preferences, and head_message becomes the notification title.
	 */
	static final String MESSAGE = "{\"code\":\"0\",\"message\":\"ok\",\"result\":{\"adv_url\":\"http://ad.example/full.html\","
			+ "\"bbs_url\":\"http://bbs.example/\",\"head_message\":\"新活动\",\"head_message_url\":\"http://bbs.example/news\"}}";

	final Application app = RuntimeEnvironment.getApplication();
	StandInServer server;

	@Before
	public void newProcess() throws Exception {
		// theNotificationComesAgain… calls this again mid-test with fewer classes, so it can start
		// the float service a second time.
		Host.newProcess(Utils.class, CustomWindowManager.class, FloatService.class, FloatADService.class, Picasso.class);
		// LocalBroadcastManager keeps its single instance in the static field mInstance. Setting
		// it to null makes the next getInstance build a new one for this test's application, so
		// receivers from an earlier test do not linger.
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		server = new StandInServer(80);
	}

	@After
	public void endProcess() {
		// JUnit runs this after every test, even a failed one, so a running service or the bound
		// port does not carry into the next test.
		AdHost.stopServices();
		server.stop();
	}

	int id(String name) {
		// Finds an id resource by the name the library's layouts give it, because the tests look
		// views up by those names.
		return ResourceUtils.getIdByName(app, "id", name);
	}

	List<View> windows() {
		// Returns the views in the order they were added; theOverlayWindowsOpenAndClose relies on
		// that order.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/**
	 * Returns the first float icon among the window views, or null when there is none. The tests
	 * read null as "icon hidden".
	 */
	FloatIconView icon() {
		for (View v : windows()) {
			if (v instanceof FloatIconView) {
				return (FloatIconView) v;
			}
		}
		return null;
	}

	int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	/**
	 * Serves the message, puts the game in front and runs the float service, in the order the
	 * float service tests need. It returns the service so a caller can call onStartCommand on it.
	 */
	FloatService startFloatService() throws Exception {
		server.put(MESSAGES, "application/json", MESSAGE.getBytes(StandardCharsets.UTF_8));
		AdHost.foreground(GAME);
		Utils.startFloatService(app, GAME, "42");
		return AdHost.startService(FloatService.class);
	}

	@Test
	public void floatServiceSavesTheMessageNotifiesShowsTheAdOnceThenTheIconOverTheGameOnly() throws Exception {
		startFloatService();
		// Exactly one notification, titled with the headline. The ad and forum addresses come from
		// the same reply and are saved to preferences.
		assertTrue(Host.await(() -> notifications() == 1));
		assertEquals("新活动", shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0)).getContentTitle());
		assertEquals("http://ad.example/full.html", SharedPerferencesUtils.getAdUrl(app));
		assertEquals("http://bbs.example/", SharedPerferencesUtils.getBBSUrl(app));

		// getNextStartedActivity removes the intent it returns, so it is read only once here. The
		// full-screen ad is an activity the service starts, not a window.
		Intent adIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(FloatAdActivity.class.getName(), adIntent.getComponent().getClassName());
		Activity ad = Robolectric.buildActivity(FloatAdActivity.class, adIntent).setup().get();
		assertEquals("http://ad.example/full.html", shadowOf((WebView) ad.findViewById(id("mf_webview"))).getLastLoadedUrl());
		// Even after 600 ms and an idle main looper the icon is still absent. It waits for the ad
		// to be closed, not for a delay.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(icon());
		ad.findViewById(id("mf_close")).performClick();
		assertTrue(ad.isFinishing());
		assertTrue(Host.await(() -> icon() != null));

		// The icon follows the foreground task: another app or the launcher hides it, and the game
		// brings it back.
		AdHost.foreground("com.example.other");
		assertTrue(Host.await(() -> icon() == null));
		AdHost.foreground(GAME);
		assertTrue(Host.await(() -> icon() != null));
		AdHost.foreground(AdHost.LAUNCHER);
		assertTrue(Host.await(() -> icon() == null));

		AdHost.foreground(GAME);
		assertTrue(Host.await(() -> icon() != null));
		// closeFloatService requests the stop, recorded as a stopped service. AdHost.stopServices
		// then ends it, after which the icon window is gone and isStartService reads false.
		Utils.closeFloatService();
		assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		AdHost.stopServices();
		assertNull(icon());
		assertFalse(Utils.isStartService());
	}

	@Test
	public void theNotificationComesAgainADayOrMoreLaterAndTheAdOnlyOnce() throws Exception {
		// Preferences as after a first run: the notification and the ad have both been shown, and
		// the notification time is now. So neither comes again, and the icon shows at once.
		SharedPerferencesUtils.setPushShow(app, true);
		SharedPerferencesUtils.setHasShowAd(app, true);
		SharedPerferencesUtils.setShowPushTime(app, System.currentTimeMillis());
		startFloatService();
		assertTrue(Host.await(() -> icon() != null));
		assertEquals(0, notifications());
		assertNull(shadowOf(app).getNextStartedActivity());

		Host.newProcess(Utils.class, CustomWindowManager.class, FloatService.class);
		// Moving the saved time back 24 hours, 86,400,000 ms, brings the notification back in a
		// new process. The shown-ad flag stays set, so no ad starts.
		SharedPerferencesUtils.setShowPushTime(app, System.currentTimeMillis() - 24L * 60 * 60 * 1000);
		startFloatService();
		assertTrue(Host.await(() -> notifications() == 1));
	}

	@Test
	public void theServicesTakeARestartWithNoIntentAndWaitForAKnownForegroundTask() throws Exception {
		// Both services return START_STICKY, and they accept the null intent Android passes when
		// it restarts a sticky service.
		assertEquals(Service.START_STICKY, Robolectric.buildService(FloatADService.class).create().get().onStartCommand(null, 0, 2));
		SharedPerferencesUtils.setHasShowAd(app, true);
		server.put(MESSAGES, "application/json", MESSAGE.getBytes(StandardCharsets.UTF_8));
		Utils.startFloatService(app, GAME, "42");
		FloatService service = AdHost.startService(FloatService.class);
		// No foreground task has been set in this test. So although the ad counts as shown, the
		// icon stays away until the game comes to the front.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
		assertTrue(Host.await(() -> notifications() == 1));
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(icon());
		AdHost.foreground(GAME);
		assertTrue(Host.await(() -> icon() != null));
	}

	@Test
	public void floatAdServiceOpensTheAdListFirstThenTheIconInAdMode() throws Exception {
		AdHost.foreground(GAME);
		Utils.startFloatADService(app, GAME, "42");
		AdHost.startService(FloatADService.class);
		// In ad mode the ad list activity opens first instead of the full-screen ad, and
		// isShowBigAdActivity is already true.
		assertTrue(Host.await(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(FloatBigADActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(Utils.isShowBigAdActivity());
		Activity ads = Robolectric.buildActivity(FloatBigADActivity.class, list).setup().get();
		ads.findViewById(id("mf_close")).performClick();
		assertTrue(ads.isFinishing());
		assertTrue(Host.await(() -> icon() != null));

		// A tap on the ad-mode icon reopens the ad list and takes the icon window away.
		tap(icon());
		assertEquals(FloatBigADActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(icon());
	}

	/**
	 * MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState. An event made this
	 * way carries these x and y as its raw screen coordinates too. It is recycled after dispatch
	 * because obtain draws it from a pool.
	 */
	static void touch(View v, int action, float rawX, float rawY) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v) {
		// The 2-pixel shift between down and up still counts as a tap, as the next test shows when
		// its tap opens the forum page.
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_UP, 12, 12);
	}

	@Test
	public void theFloatIconMovesWhenDraggedAndATapOpensTheForumPage() throws Exception {
		// The icon is added directly, without a service. With false, its tap opens
		// FloatBigViewActivity, the forum page.
		CustomWindowManager.createSmallWindow(app, false);
		FloatIconView icon = icon();
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, 110, 210);
		touch(icon, MotionEvent.ACTION_UP, 110, 210);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
		// The window ends up at the drag's offset, 110 - 10 = 100 and 210 - 10 = 200. No activity
		// starts because the touch moved.
		assertEquals(100, params.x);
		assertEquals(200, params.y);
		assertNull(shadowOf(app).getNextStartedActivity());

		tap(icon);
		assertNull(icon());
		assertTrue(Utils.isShowBigViewActivity());
		Intent forum = shadowOf(app).getNextStartedActivity();
		assertEquals(FloatBigViewActivity.class.getName(), forum.getComponent().getClassName());
	}

	/**
	 * Five pager items, then two list items (an app, then an ad slot with no app fields), then one
	 * web item whose down address is the footer page.
	 */
	static final String ADS = "<ads><pagerItems>"
			+ "<item name='p0' down='http://api.adsource.example/apps/p0.apk'/><item isAd='1'/><item name='p2'/><item name='p3'/><item name='p4'/>"
			+ "</pagerItems><listItem>"
			+ "<item name='天天消除' des='好玩的消除游戏' down='http://api.adsource.example/apps/xiaochu.apk' icon='http://api.adsource.example/icons/1.png'/>"
			+ "<item isAd='1'/>"
			+ "</listItem><webItem><item down='http://ad.example/footer.html'/></webItem></ads>";

	@Test
	public void theAdListShowsTheServedAdsAndATappedAppIsDownloadedOnceThenInstalled() throws Exception {
		server.put(AD_LIST, "text/xml", ADS.getBytes(StandardCharsets.UTF_8));
		// A first list activity is opened, closed and destroyed. Its pager then shows that a
		// closed list stops turning: it stays at item 0 while the live one advances.
		ActivityController<FloatBigADActivity> closed = Robolectric.buildActivity(FloatBigADActivity.class).setup();
		ViewPager closedPager = (ViewPager) closed.get().findViewById(id("mf_main_pager"));
		closed.get().findViewById(id("mf_close")).performClick();
		closed.pause().stop().destroy();
		Activity ads = Robolectric.buildActivity(FloatBigADActivity.class).setup().get();
		ListView list = (ListView) ads.findViewById(id("mf_ad_list"));
		// The list counts the 2 served list items plus 2 more rows: the pager row, which comes
		// before the app at child 1, and the footer web view.
		assertTrue(Host.await(() -> list.getAdapter().getCount() == 2 + 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) ads.findViewById(id("mf_ad_container"))).getChildCount());
		assertEquals(0, ads.findViewById(id("mf_ad_container")).getHeight());
		assertEquals(2 + 2, list.getChildCount());
		assertEquals("http://ad.example/footer.html", shadowOf((WebView) list.findViewById(id("mf_ad_webview"))).getLastLoadedUrl());

		ViewPager pager = (ViewPager) list.findViewById(id("mf_main_pager"));
		assertEquals(5, pager.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After 3 seconds the pager has turned once, to item 1, and point 1 shows the selected
		// drawable.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0, closedPager.getCurrentItem());
		assertEquals(ResourceUtils.getIdByName(app, "drawable", "mf_icon_point_down"),
				shadowOf(((android.widget.ImageView) list.findViewById(id("mf_ad_point_1"))).getDrawable()).getCreatedFromResId());
		// each turn also waits for the frame that draws the last one's scroll
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12100));
		// Four more 3-second turns take the pager through items 2, 3 and 4 and wrap it to 0; the
		// extra 100 ms covers the frames noted above.
		assertEquals(0, pager.getCurrentItem());

		View app0 = list.getChildAt(1);
		assertEquals("天天消除", ((TextView) app0.findViewById(id("mf_app_name"))).getText().toString());
		View native1 = list.getChildAt(2);
		assertEquals(ads.getString(ResourceUtils.getIdByName(app, "string", "mf_no_title")),
				((TextView) native1.findViewById(id("mf_app_name"))).getText().toString());

		app0.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ads.getString(ResourceUtils.getIdByName(app, "string", "mf_download_now")), ShadowToast.getTextOfLatestToast());
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// A tap on the app row shows the download toast and queues exactly one DownloadManager
		// request.
		assertEquals(1, shadowOf(manager).getRequestCount());
		long download = -1;
		// The shadow hands out the request ids, so ids 0 to 2 are probed. If none matches,
		// download stays -1 and the next assertion fails.
		for (long i = 0; i < 3 && download < 0; i++) {
			if (shadowOf(manager).getRequest(i) != null) {
				download = i;
			}
		}
		assertEquals("http://api.adsource.example/apps/xiaochu.apk", shadowOf(shadowOf(manager).getRequest(download)).getUri().toString());
		// The completion broadcast carrying that id makes the activity start a view intent with
		// the package-archive type, the installer prompt.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(ads).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// rows recycled as the list scrolls: the ad row shows the app without its ad, the app row the ad without its tap
		AdListAdapter adapter = ((FloatBigADActivity) ads).adapter;
		// Adapter position 0 is the app and position 1 the ad, one less than the list child index
		// because the pager row comes first.
		adapter.getView(0, native1, list);
		assertEquals(0, ((ViewGroup) native1.findViewById(id("mf_native_mobiview"))).getChildCount());
		adapter.getView(1, app0, list);
		app0.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Still one request: the app row rebound to the ad item no longer starts a download.
		assertEquals(1, shadowOf(manager).getRequestCount());

		ads.findViewById(id("mf_close")).performClick();
		assertTrue(ads.isFinishing());
		// Closing the list clears isShowBigAdActivity as well as finishing the activity.
		assertFalse(Utils.isShowBigAdActivity());
	}

	@Test
	public void theAdAndForumPagesShowTheSavedAddressOrTheDefaultAndClose() throws Exception {
		Activity ad = Robolectric.buildActivity(FloatAdActivity.class).setup().get();
		// With nothing saved, each page loads its own built-in default address.
		assertEquals("http://www.sample-portal.example", shadowOf((WebView) ad.findViewById(id("mf_webview"))).getLastLoadedUrl());
		Activity forum = Robolectric.buildActivity(FloatBigViewActivity.class).setup().get();
		assertEquals("http://www.portal.example", shadowOf((WebView) forum.findViewById(id("mf_webview"))).getLastLoadedUrl());

		// A saved forum address replaces the default, and closing the page clears
		// isShowBigViewActivity.
		SharedPerferencesUtils.setBBSUrl(app, "http://bbs.example/");
		Utils.setShowBigViewActivity(true);
		forum = Robolectric.buildActivity(FloatBigViewActivity.class).setup().get();
		assertEquals("http://bbs.example/", shadowOf((WebView) forum.findViewById(id("mf_webview"))).getLastLoadedUrl());
		forum.findViewById(id("mf_close")).performClick();
		assertTrue(forum.isFinishing());
		assertFalse(Utils.isShowBigViewActivity());
	}

	@Test
	public void theOverlayWindowsOpenAndClose() throws Exception {
		SharedPerferencesUtils.setAdUrl(app, "http://ad.example/full.html");
		CustomWindowManager.createBigWindow(app);
		CustomWindowManager.CreateAdView(app);
		assertTrue(CustomWindowManager.isBigViewShowing());
		assertTrue(CustomWindowManager.isAdViewShowing());
		// Both overlays go to the window service, the forum page first. Each close button removes
		// only its own window, until none is left.
		assertEquals(2, windows().size());
		View big = windows().get(0);
		View ad = windows().get(1);
		assertEquals("http://www.portal.example", shadowOf((WebView) big.findViewById(id("mf_webview"))).getLastLoadedUrl());
		assertEquals("http://ad.example/full.html", shadowOf((WebView) ad.findViewById(id("mf_webview"))).getLastLoadedUrl());

		big.findViewById(id("mf_close")).performClick();
		assertFalse(CustomWindowManager.isBigViewShowing());
		ad.findViewById(id("mf_close")).performClick();
		assertFalse(CustomWindowManager.isAdViewShowing());
		assertEquals(0, windows().size());
	}

	@Test
	public void theSplashAdStartsOverTheContent() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		View content = new View(game);
		game.setContentView(content);
		// The main looper is idled first so that the content view is laid out before initAd is
		// called.
		shadowOf(Looper.getMainLooper()).idle();
		Utils.initAd(game, "publisher", content);
		// initAd leaves one task scheduled 1 ms ahead on the main looper. Running that 1 ms leaves
		// nothing scheduled, which the shadow reports as Duration.ZERO.
		assertEquals(SystemClock.uptimeMillis() + 1, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void rulesOfTheMessagesTheNotificationDayAndTheAdList() throws Exception {
		NetResult full = Utils.parseNetResult(MESSAGE);
		assertEquals("0", full.getCode());
		assertEquals("http://ad.example/full.html", full.getResult().getAdv_url());
		assertEquals("http://bbs.example/", full.getResult().getBbs_url());
		assertEquals("新活动", full.getResult().getHead_message());
		assertEquals("http://bbs.example/news", full.getResult().getHead_url());
		NetResult partial = Utils.parseNetResult("{\"code\":\"1\",\"result\":{\"bbs_url\":\"http://bbs.example/\"}}");
		assertEquals("1", partial.getCode());
		assertNull(partial.getResult().getAdv_url());
		assertEquals("http://bbs.example/", partial.getResult().getBbs_url());
		// A reply without a result field parses to a null code as well as a null result, even
		// though its code is "0".
		NetResult noResult = Utils.parseNetResult("{\"code\":\"0\"}");
		assertNull(noResult.getCode());
		assertNull(noResult.getResult());

		java.util.Calendar day = java.util.Calendar.getInstance();
		day.set(2026, 0, 1, 23, 59);
		long lateEvening = day.getTimeInMillis();
		day.set(2026, 0, 1, 0, 1);
		// getDays counts calendar days, with the later time first, not 24-hour spans. Two minutes
		// past midnight against 23:59 the same day gives 0. Two minutes past midnight the next day
		// gives 1. Noon three days on gives 3.
		assertEquals(0, Utils.getDays(lateEvening, day.getTimeInMillis()));
		day.set(2026, 0, 2, 0, 1);
		assertEquals(1, Utils.getDays(day.getTimeInMillis(), lateEvening));
		day.set(2026, 0, 4, 12, 0);
		assertEquals(3, Utils.getDays(day.getTimeInMillis(), lateEvening));

		// Items are grouped by their parent tag. An app item with no isAd attribute reads "0".
		java.util.HashMap<String, java.util.ArrayList<AdBean>> items = AdBean.parseItemList(ADS.getBytes(StandardCharsets.UTF_8));
		assertEquals(5, items.get("pagerItems").size());
		assertEquals(2, items.get("listItem").size());
		assertEquals(1, items.get("webItem").size());
		AdBean app0 = items.get("listItem").get(0);
		assertEquals("0", app0.getmIsAdString());
		assertEquals("好玩的消除游戏", app0.getmAppDesString());
		assertEquals("http://api.adsource.example/apps/xiaochu.apk", app0.getmAppDownString());
		assertEquals("1", items.get("listItem").get(1).getmIsAdString());
		// Null input and cut-off XML both give all three lists empty rather than missing.
		for (byte[] none : new byte[][] {null, "<ads><listItem><item".getBytes(StandardCharsets.UTF_8)}) {
			items = AdBean.parseItemList(none);
			assertEquals(0, items.get("pagerItems").size() + items.get("listItem").size() + items.get("webItem").size());
		}
	}
}
