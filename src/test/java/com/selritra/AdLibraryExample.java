/*
 * Runs the library's start path once under Robolectric and prints what a user would see. A canned
 * messages reply is served, the game is put in front, and the float service is started. The output
 * then lists the posted notification titles, the full-screen ad activity with the page its web
 * view loaded, and, after that ad's close button is clicked, the float icon window added over the
 * game. Each stage waits with Host.await before it reads shadow state, because the service's work
 * does not land at once. The finally block stops the services and the server even when a step
 * throws.
 */
package com.selritra;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selnovo.puzzledragon.Host;
import com.selritra.service.FloatService;
import com.selritra.utils.ResourceUtils;
import com.selritra.utils.Utils;
import com.selritra.wedgit.FloatAdActivity;
import com.selritra.wedgit.FloatIconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example of the ad library (mvn -q test -Dtest=AdLibraryExample): a caller starts
 * the float service for its game's package; this prints what the library then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryExample {

	@Test
	public void startFloatService() throws Exception {
		// Port 80 is the default for the plain http address registered next, so the library's
		// request for it reaches this server. The reply has code "0" and the fields that later
		// appear as the notification title and the ad page.
		StandInServer server = new StandInServer(80);
		server.put("http://api.sample-portal.example/crack/v1/getsendmsginfo", "application/json",
				("{\"code\":\"0\",\"message\":\"ok\",\"result\":{\"adv_url\":\"http://ad.example/full.html\",\"bbs_url\":\"http://bbs.example/\","
						+ "\"head_message\":\"新版本上线，快来看看！\",\"head_message_url\":\"http://bbs.example/news\"}}").getBytes(StandardCharsets.UTF_8));
		Application app = RuntimeEnvironment.getApplication();
		try {
			// the host: a home screen, and the game's task in the foreground
			AdHost.foreground("com.example.game");
			// the caller
			Utils.startFloatService(app, "com.example.game", "42");
			// The service runs only after the foreground task and the start request are in place,
			// the same order AdLibraryTest.startFloatService keeps.
			AdHost.startService(FloatService.class);

			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Reading the notifications right away could find none, since one is posted only after
			// the messages reply has been handled.
			Host.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				System.out.println("notification: " + shadowOf(n).getContentTitle());
			}
			// setup() runs the activity through create, start and resume, so its web view has
			// loaded its page before it is read.
			Intent adIntent = shadowOf(app).getNextStartedActivity();
			FloatAdActivity ad = Robolectric.buildActivity(FloatAdActivity.class, adIntent).setup().get();
			WebView page = (WebView) ad.findViewById(ResourceUtils.getIdByName(app, "id", "mf_webview"));
			System.out.println("full-screen ad: " + adIntent.getComponent().getShortClassName() + " showing " + shadowOf(page).getLastLoadedUrl());

			System.out.println("(the user closes the full-screen ad)");
			// Closing the ad is what lets the icon appear; AdLibraryTest checks that no icon
			// window exists while the ad is still open.
			ad.findViewById(ResourceUtils.getIdByName(app, "id", "mf_close")).performClick();
			// The window manager's Robolectric shadow lists every view added to the window
			// service, which is where the icon is placed.
			ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
			Host.await(() -> windows.getViews().stream().anyMatch(v -> v instanceof FloatIconView));
			for (View v : windows.getViews()) {
				if (v instanceof FloatIconView) {
					System.out.println("float icon: " + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight()
							+ " over com.example.game");
				}
			}
		} finally {
			AdHost.stopServices();
			server.stop();
		}
	}
}
