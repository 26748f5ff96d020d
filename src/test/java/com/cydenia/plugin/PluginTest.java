/*
 * Drives the web-view plug-in through PluginHost the way the engine calls it, one action at a
 * time. Each test checks the answer string that the main web view's script gets back, along with
 * the views, intents, files and dialogs the action leaves behind. Every test starts from a fresh
 * host built in the @Before method. A null answer means nothing has been answered yet; the saved
 * callback id is answered later, after an activity, the looper or a page event has run, and is
 * then read with host.answer.
 */
package com.cydenia.plugin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydenia.CameraPreview;
import com.cydenia.CaptureActivity;
import com.cydenia.CoreWebView;
import com.cydenia.WebViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each action through execute, as the engine calls it; answers are "status,result,keep". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginTest {

	/**
	 * The three answers that carry no result and keep false. A keep of true, as with loadWebView's
	 * loadedCallback, means the same callback id is answered again later.
	 */
	static final String OK = "1,null,false";
	static final String FAILED = "0,null,false";
	static final String UNAVAILABLE = "3,null,false";

	/**
	 * Rebuilt before each test by engine(), together with its activity and main web view.
	 */
	PluginHost host;

	@Before
	public void engine() throws Exception {
		host = new PluginHost();
	}

	/**
	 * Takes the next intent off the shadow's queue, so successive calls walk through the started
	 * activities in order.
	 */
	Intent started() {
		return shadowOf(host.activity).getNextStartedActivity();
	}

	/**
	 * Gives an absolute path under the activity's files folder, for actions that write a file.
	 */
	String path(String name) {
		return new File(host.activity.getFilesDir(), name).getPath();
	}

	@Test
	public void webViewsAreCreatedLoadedStyledOpenedClosedAndRemoved() throws Exception {
		assertEquals(OK, host.call("createWebView", "{\"webViewId\":\"w1\",\"mode\":0,\"frame\":{\"top\":20,\"left\":10,\"width\":200,\"height\":100}}"));
		// Creating an id that already exists answers status 2.
		assertEquals("2,null,false", host.call("createWebView", "{\"webViewId\":\"w1\",\"mode\":0}"));
		assertEquals("1,true,false", host.call("existWebView", "[\"w1\"]"));
		assertEquals("1,false,false", host.call("existWebView", "[\"w2\"]"));
		assertEquals("1,true,false", host.call("isWebViewVisible", "[\"w1\"]"));
		// The frame is sent as top/left/width/height but read back with left first.
		assertEquals("1,{\"left\":10,\"top\":20,\"width\":200,\"height\":100},false", host.call("getWebViewFrame", "[\"w1\"]"));

		CoreWebView w1 = WebViewManager.getWebView("w1");
		// With loadedCallback the answer keeps the callback. The same id is answered again with OK
		// once the client's onPageFinished runs.
		assertEquals("1,null,true", host.call("loadWebView", "{\"webViewId\":\"w1\",\"url\":\"http://page.example/\",\"loadedCallback\":true}"));
		String loading = host.lastCallback();
		assertEquals("http://page.example/", PluginHost.lastUrl(w1));
		shadowOf(w1).getWebViewClient().onPageFinished(w1, "http://page.example/");
		assertEquals(OK, host.answer(loading));
		assertEquals(OK, host.call("loadWebView", "{\"webViewId\":\"w1\",\"url\":\"http://page.example/2\"}"));

		// The close function runs as a javascript: URL in the closed view itself.
		assertEquals(OK, host.call("setCloseFunction", "[\"w1\",\"onClosed()\"]"));
		assertEquals(OK, host.call("closeWebView", "[\"w1\"]"));
		assertEquals("javascript:onClosed()", PluginHost.lastUrl(w1));
		assertEquals("1,false,false", host.call("isWebViewVisible", "[\"w1\"]"));
		assertEquals(OK, host.call("openWebView", "{\"webViewId\":\"w1\"}"));
		assertEquals("1,true,false", host.call("isWebViewVisible", "[\"w1\"]"));
		assertEquals(OK, host.call("removeWebView", "[\"w1\"]"));
		assertEquals("1,false,false", host.call("existWebView", "[\"w1\"]"));
		// removeWebView also detaches the view from the window.
		assertFalse(w1.isAttachedToWindow());

		// Mode 1 defers building: no view exists until openWebView, yet a load sent before then
		// still lands on the view when it opens.
		assertEquals(OK, host.call("createWebView", "{\"webViewId\":\"later\",\"mode\":1}"));
		assertNull(WebViewManager.getWebView("later"));
		assertEquals(OK, host.call("loadWebView", "{\"webViewId\":\"later\",\"url\":\"http://page.example/later\"}"));
		assertEquals(OK, host.call("openWebView", "{\"webViewId\":\"later\"}"));
		assertEquals("http://page.example/later", PluginHost.lastUrl(WebViewManager.getWebView("later")));

		// Each of these five actions answers FAILED for an unknown id; the assert message names
		// the action.
		for (String[] missing : new String[][] {{"loadWebView", "{\"webViewId\":\"w9\",\"url\":\"http://x/\"}"},
				{"setWebViewStyle", "{\"webViewId\":\"w9\"}"}, {"getWebViewFrame", "[\"w9\"]"}, {"setCloseFunction", "[\"w9\",\"f()\"]"},
				{"notice", "{\"webViewId\":\"w9\",\"message\":\"f()\"}"}}) {
			assertEquals(missing[0], FAILED, host.call(missing[0], missing[1]));
		}
	}

	@Test
	public void webViewOptionsReachTheView() throws Exception {
		// The background is RGBA with alpha from 0 to 1: 0.5 * 255 = 127.5 ends as 127.
		host.call("createWebView", "{\"webViewId\":\"w1\",\"mode\":0,\"background\":[255,0,0,0.5],\"closeBtn\":{\"top\":1,\"left\":2,\"width\":30,\"height\":40},"
				+ "\"toolBar\":[\"back\",\"forward\"],\"canScroll\":0,\"rotateMode\":1,\"contentSize\":{\"width\":640,\"height\":960}}");
		ViewGroup view = (ViewGroup) WebViewManager.getContainer("w1").getView();
		assertEquals(Color.argb(127, 255, 0, 0), ((ColorDrawable) view.getBackground()).getColor());
		CoreWebView w1 = WebViewManager.getWebView("w1");
		assertFalse(w1.isVerticalScrollBarEnabled());
		Button close = null;
		LinearLayout toolBar = null;
		// The close button and the tool bar are picked out of the container's children by type,
		// not by position.
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof Button) {
				close = (Button) child;
			} else if (child instanceof LinearLayout) {
				toolBar = (LinearLayout) child;
			}
		}
		// closeBtn's left and top become the button's left and top margins.
		FrameLayout.LayoutParams closeFrame = (FrameLayout.LayoutParams) close.getLayoutParams();
		assertEquals(2, closeFrame.leftMargin);
		assertEquals(1, closeFrame.topMargin);
		assertEquals(30, closeFrame.width);
		assertEquals(40, closeFrame.height);
		assertEquals(2, toolBar.getChildCount());
		assertEquals("forward", ((Button) toolBar.getChildAt(1)).getText().toString());

		// setWebViewStyle changes scrolling and the frame in place, and the frame read back
		// follows it.
		assertEquals(OK, host.call("setWebViewStyle", "{\"webViewId\":\"w1\",\"mode\":0,\"canScroll\":1,\"frame\":{\"top\":5,\"left\":6,\"width\":70,\"height\":80}}"));
		assertTrue(w1.isVerticalScrollBarEnabled());
		assertEquals("1,{\"left\":6,\"top\":5,\"width\":70,\"height\":80},false", host.call("getWebViewFrame", "[\"w1\"]"));
		// The close button hides the web view but leaves it in place.
		close.performClick();
		assertFalse(w1.isWebViewVisible());
	}

	@Test
	public void noticesGoToTheScripts() throws Exception {
		host.call("createWebView", "{\"webViewId\":\"w1\",\"mode\":0}");
		// notice runs the message as a script in the named view. sendNotice passes the name and
		// the JSON to CydeNia.onNotice, and w1 receives it.
		assertEquals(OK, host.call("notice", "{\"webViewId\":\"w1\",\"message\":\"refresh()\"}"));
		assertEquals("javascript:refresh()", PluginHost.lastUrl(WebViewManager.getWebView("w1")));
		assertEquals(OK, host.call("sendNotice", "[\"scoreChanged\",{\"score\":3}]"));
		assertEquals("javascript:CydeNia.onNotice(\"scoreChanged\",{\"score\":3})", PluginHost.lastUrl(WebViewManager.getWebView("w1")));
	}

	@Test
	public void otherAppsAreAskedForMailSmsCallsAppsAndPages() throws Exception {
		// The empty cc list is left out of the intent entirely, so its extra is null.
		assertEquals(OK, host.call("openMail", "{\"webViewId\":\"main\",\"receivers\":[\"a@mail.example\"],\"cc\":[],\"bcc\":[\"b@mail.example\"],"
				+ "\"subject\":\"Hi\",\"content\":\"Text\"}"));
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"a@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertNull(mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertArrayEquals(new String[] {"b@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Receivers are joined with ';' into one smsto: URI, and the text goes in sms_body. An
		// empty text still gives the URI.
		assertEquals(OK, host.call("openSMS", "{\"webViewId\":\"main\",\"receivers\":[\"10086\",\"10010\"],\"content\":\"hello\"}"));
		Intent sms = started();
		assertEquals("smsto:10086;10010", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));
		host.call("openSMS", "{\"webViewId\":\"main\",\"receivers\":[\"10086\"],\"content\":\"\"}");
		assertEquals("smsto:10086", started().getDataString());

		assertEquals(OK, host.call("call", "{\"webViewId\":\"main\",\"telNumber\":\"10086\"}"));
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		// Without CALL_PHONE the same call falls back to ACTION_DIAL, which needs no permission.
		host.deny(Manifest.permission.CALL_PHONE);
		host.call("call", "{\"webViewId\":\"main\",\"telNumber\":\"10086\"}");
		assertEquals(Intent.ACTION_DIAL, started().getAction());

		assertEquals(OK, host.call("openApp", "[\"" + host.activity.getPackageName() + "\",\"main\"]"));
		assertEquals("com.selnovo.puzzledragon.activities.HelpActivity", started().getComponent().getClassName());
		// A package that isn't installed answers status -1.
		assertEquals("-1,null,false", host.call("openApp", "[\"com.example.none\",\"main\"]"));

		String[][] pages = {{"page.example/a", "http://page.example/a"}, {"https://page.example/b", "https://page.example/b"},
				{"http://page.example/c", "http://page.example/c"}};
		for (String[] page : pages) {
			assertEquals(OK, host.call("openInBrowser", "[\"" + page[0] + "\",\"main\"]"));
			Intent browser = started();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(page[1], browser.getDataString());
		}
	}

	@Test
	public void screenCaptureGoesToAPathOrTheMediaStore() throws Exception {
		String shot = path("shot.png");
		assertEquals(OK, host.call("screenCapture", "{\"webViewId\":\"main\",\"frame\":{\"left\":0,\"top\":0,\"width\":40,\"height\":30},\"localPath\":\"" + shot + "\"}"));
		android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(shot);
		assertEquals(40, picture.getWidth());
		assertEquals(30, picture.getHeight());
		java.util.List<Intent> broadcasts = shadowOf(host.activity.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		assertEquals("file://" + shot, broadcasts.get(0).getDataString());

		// An empty localPath stores the picture through the MediaStore provider that PluginHost
		// sets up; here it lands as media/1.jpg under the files folder, and its scan is the last
		// broadcast.
		assertEquals(OK, host.call("screenCapture", "{\"webViewId\":\"main\",\"frame\":{\"left\":0,\"top\":0,\"width\":40,\"height\":30},\"localPath\":\"\"}"));
		File stored = new File(new File(host.activity.getFilesDir(), "media"), "1.jpg");
		assertTrue(stored.length() > 0);
		broadcasts = shadowOf(host.activity.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + stored.getPath(), scan.getDataString());
	}

	@Test
	public void contactsAreWrittenAndReadWithTheirPermissions() throws Exception {
		// The first read, before any write, answers an empty list. Written entries then come back
		// in order with their name and phoneNumber.
		assertEquals("1,[],false", host.call("getAddressBook", "[\"\",\"main\"]"));
		assertEquals(OK, host.call("writeToAddressBook", "[[{\"name\":\"张三\",\"phoneNumber\":\"13800000000\"},{\"name\":\"李四\",\"phoneNumber\":\"10086\"}],\"main\"]"));
		assertEquals("1,[{\"name\":\"张三\",\"phoneNumber\":\"13800000000\"},{\"name\":\"李四\",\"phoneNumber\":\"10086\"}],false",
				host.call("getAddressBook", "[\"\",\"main\"]"));
		// With both permissions taken away, both reading and writing answer FAILED.
		host.deny(Manifest.permission.READ_CONTACTS);
		host.deny(Manifest.permission.WRITE_CONTACTS);
		assertEquals(FAILED, host.call("getAddressBook", "[\"\",\"main\"]"));
		assertEquals(FAILED, host.call("writeToAddressBook", "[[{\"name\":\"王五\",\"phoneNumber\":\"1\"}],\"main\"]"));
	}

	@Test
	public void theCameraTakesPicturesThroughItsScreenOrAPreview() throws Exception {
		String photo = path("photo.jpg");
		// openCamera answers nothing at once. It starts CaptureActivity with operation_type
		// capture_picture, and the callback id is answered only once that activity has run.
		assertNull(host.call("openCamera", "[\"" + photo + "\",\"main\"]"));
		Intent camera = started();
		assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("capture_picture", camera.getStringExtra("operation_type"));
		String asked = host.lastCallback();
		// Running CaptureActivity with the started intent completes the capture: the saved
		// callback gets OK and the photo file has content.
		Robolectric.buildActivity(CaptureActivity.class, camera).setup();
		assertEquals(OK, host.answer(asked));
		assertTrue(new File(photo).length() > 0);

		assertNull(host.call("openImagePicker", "[\"" + path("picked.jpg") + "\",\"main\"]"));
		Intent picker = started();
		assertEquals("picker_picture", picker.getStringExtra("operation_type"));
		asked = host.lastCallback();
		Robolectric.buildActivity(CaptureActivity.class, picker).setup();
		assertEquals(OK, host.answer(asked));

		String request = "{\"webViewId\":\"main\",\"frame\":{\"top\":0,\"left\":0,\"width\":64,\"height\":48},\"position\":0}";
		// captureImageRequest puts a CameraPreview first in the web view's parent. While that
		// preview is open, a second request answers UNAVAILABLE.
		assertEquals(OK, host.call("captureImageRequest", request));
		ViewGroup screen = (ViewGroup) WebViewManager.getWebView("main").getParent();
		assertTrue(screen.getChildAt(0) instanceof CameraPreview);
		assertEquals(UNAVAILABLE, host.call("captureImageRequest", request));
		String preview = path("preview.jpg");
		// captureImage with 1 and a path answers only after the main looper runs; it then writes
		// the file and removes the preview. With no preview left, another captureImage answers
		// UNAVAILABLE.
		assertNull(host.call("captureImage", "[\"main\",1,\"" + preview + "\"]"));
		asked = host.lastCallback();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OK, host.answer(asked));
		assertTrue(new File(preview).length() > 0);
		assertFalse(screen.getChildAt(0) instanceof CameraPreview);
		assertEquals(UNAVAILABLE, host.call("captureImage", "[\"main\",1,\"" + preview + "\"]"));

		assertEquals(OK, host.call("captureImageRequest", request));
		// 2 answers OK at once and removes the preview without waiting for a file.
		assertEquals(OK, host.call("captureImage", "[\"main\",2]"));
		assertFalse(screen.getChildAt(0) instanceof CameraPreview);
		assertEquals(UNAVAILABLE, host.call("captureImage", "[\"main\",3]"));

		// Position 1 answers UNAVAILABLE here. An unknown web view id does too, until a view with
		// that id is created.
		assertEquals(UNAVAILABLE, host.call("captureImageRequest", request.replace("\"position\":0", "\"position\":1")));
		assertEquals(OK, host.call("captureImageRequest", request));
		String unknown = request.replace("main", "w9");
		assertEquals(UNAVAILABLE, host.call("captureImageRequest", unknown));
		host.call("createWebView", "{\"webViewId\":\"w9\",\"mode\":0}");
		assertEquals(OK, host.call("captureImageRequest", unknown));
		// Without CAMERA the request answers FAILED rather than UNAVAILABLE.
		host.deny(Manifest.permission.CAMERA);
		assertEquals(FAILED, host.call("captureImageRequest", request));
	}

	@Test
	public void audioIsCapturedOneRecordingAtATime() throws Exception {
		// The first recording answers later, and a second one started while it runs answers
		// UNAVAILABLE. Once the 1000 ms pass on the main looper, the first callback gets the
		// result 0.0.
		assertNull(host.call("captureAudio", "[\"main\",1000,0.5]"));
		String recording = host.lastCallback();
		assertEquals(UNAVAILABLE, host.call("captureAudio", "[\"main\",1000,0.5]"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("1,0.0,false", host.answer(recording));
		host.deny(Manifest.permission.RECORD_AUDIO);
		assertEquals(FAILED, host.call("captureAudio", "[\"main\",1000,0.5]"));
	}

	@Test
	public void theDeviceTellsItsStatusBarVibratesAndPlaysSounds() throws Exception {
		// hasStatusBar follows the window's FLAG_FULLSCREEN flag.
		assertEquals("1,true,false", host.call("hasStatusBar", "[\"main\"]"));
		host.activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals("1,false,false", host.call("hasStatusBar", "[\"main\"]"));

		// The length is in seconds: 0.5 gives 500 ms.
		assertEquals(OK, host.call("deviceVibration", "[0.5]"));
		assertEquals(500, shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Both sounds are accepted although the files don't exist, because PluginHost's
		// ShadowMediaPlayer info provider answers every source with a fixed duration.
		assertEquals(OK, host.call("playSound", "[\"/sdcard/ding.mp3\"]"));
		assertEquals(OK, host.call("playSound", "[\"/sdcard/dong.mp3\"]"));
		host.plugin.onDestroy();
	}

	@Test
	public void messagesShowAsDialogToastOrLogAndUnknownOrBrokenCallsAreAnswered() throws Exception {
		// Mode 2 shows an alert dialog, 3 shows a toast and 1 only logs; each answers OK.
		assertEquals(OK, host.call("showMsg", "[\"保存了\",2,\"main\"]"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("保存了", shadowOf(dialog).getMessage());
		assertEquals(OK, host.call("showMsg", "[\"已发送\",3,\"main\"]"));
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		assertEquals(OK, host.call("showMsg", "[\"log only\",1,\"main\"]"));

		// An unknown action answers status 4, and arguments that aren't JSON answer -1.
		assertEquals("4,null,false", host.call("fly", "[]"));
		assertEquals("-1,null,false", host.call("showMsg", "not json"));
	}
}
