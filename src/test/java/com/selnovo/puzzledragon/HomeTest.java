/*
 * Robolectric tests of the home screen reached from the title screen. Each test goes through Host,
 * which resets the game's statics, launches the title screen and waits for its loader. It then
 * taps the title's ready button and builds whatever activity that tap started. The tests check
 * that saved preferences are shown, where each button leads, the three answers to the prompt, the
 * ad icons, and a return to the title screen without reloading.
 */
package com.selnovo.puzzledragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.puzzledragon.activities.HelpActivity;
import com.selnovo.puzzledragon.activities.HowToActivity;
import com.selnovo.puzzledragon.activities.MainActivity;
import com.selnovo.puzzledragon.activities.StageActivity;
import com.selnovo.puzzledragon.activities.TamagoyaActivity;
import com.selnovo.puzzledragon.activities.ZukanActivity;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.fenvilix.lib.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Throws a ClassCastException if the id is not a TextView in the activity's layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Home built with whatever preferences the fresh launch left in place.
	 */
	static Activity home() throws Exception {
		Activity title = Host.start();
		title.findViewById(R.id.ready).performClick();
		return Host.next(title);
	}

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each call sees only what
	 * its own tap started. If the tap started nothing, this throws a NullPointerException.
	 */
	static Class<?> opened(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeShowsTheSavedLevelAndOpensEachScreen() throws Exception {
		Activity title = Host.start();
		// The preferences are written on the title screen before ready is tapped, so home reads
		// them when Host.next creates it.
		PrefDAO.setLevel(title, 3);
		PrefDAO.setMoney(title, 1234);
		PrefDAO.setStageCount(title, 10);
		title.findViewById(R.id.ready).performClick();
		Activity home = Host.next(title);

		assertEquals("LV.3", text(home, R.id.text_lv));
		assertEquals("HP:140", text(home, R.id.text_hp));
		assertEquals("攻击力:16", text(home, R.id.text_attack));
		assertEquals("防御力:4", text(home, R.id.text_defense));
		assertEquals("达成率:20%", text(home, R.id.t_panel_rank));
		assertEquals("所持金:1234G", text(home, R.id.t_gate_money));
		// The latest alert dialog on a plain start is home's ProgressDialog, not the prompt that
		// the next test looks for.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertEquals(home.getString(R.string.webview_url),
				shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());

		assertEquals(StageActivity.class, opened(home, R.id.btn_game_start));
		assertEquals(TamagoyaActivity.class, opened(home, R.id.btn_gate_egg));
		assertEquals(ZukanActivity.class, opened(home, R.id.btn_gate_zukan));
		assertEquals(HowToActivity.class, opened(home, R.id.btn_how_to_play));
		// Help is checked by hand rather than through opened, because its intent must also carry
		// the extra "handle" set to 1.
		home.findViewById(R.id.btn_help).performClick();
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("handle", 0));
	}

	@Test
	public void reviewPromptFromTheThirdStartWithItsThreeAnswers() throws Exception {
		Activity title = Host.start();
		// With the boot count at 1, this first home shows only its ProgressDialog; the next
		// MainActivity, built by reviewPrompt, must show the prompt.
		PrefDAO.setBootCount(title, 1);
		title.findViewById(R.id.ready).performClick();
		Host.next(title);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

		AlertDialog ask = reviewPrompt();
		assertEquals(title.getString(R.string.ask_review), shadowOf(ask).getMessage());
		// The negative answer leaves the ask flag true, so the next start asks again.
		Host.answer(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(PrefDAO.getAskReview(title));

		// The neutral answer clears the flag, so the MainActivity built after it shows no prompt:
		// the latest dialog is the one already answered, and it is no longer showing.
		Host.answer(reviewPrompt(), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(PrefDAO.getAskReview(title));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Setting the flag again brings the prompt back. The positive answer both clears the flag
		// and opens the URL with ACTION_VIEW.
		PrefDAO.setAskReview(title, true);
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(PrefDAO.getAskReview(title));
		Intent review = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals(title.getString(R.string.review_url), review.getDataString());
	}

	/**
	 * Every call builds a new MainActivity and returns its latest alert dialog, failing at once if
	 * that dialog is not showing.
	 */
	private static AlertDialog reviewPrompt() {
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void adIconsLoadTheirPicturesAndOpenTheirPages() throws Exception {
		// The finally block stops the server on port 80 even when an assertion fails.
		StandInServer server = new StandInServer(80);
		try {
			Activity title = Host.start();
			// The plus drawable's bytes are served under ad_img followed by 1, 2 or 3 and ".png",
			// for example ad_img + "2.png".
			byte[] png = title.getResources().openRawResource(R.drawable.plus).readAllBytes();
			for (int i = 1; i <= 3; i++) {
				server.put(title.getString(R.string.ad_img) + i + ".png", "image/png", png);
			}
			title.findViewById(R.id.ready).performClick();
			Activity home = Host.next(title);
			for (int i = 1; i <= 3; i++) {
				ImageView icon = (ImageView) home.findViewById(Util.getId(home, "ad_icon_" + i, "id"));
				// The picture arrives on another thread, so Host.await runs the main looper for up
				// to 10 s of real time; the test fails if no drawable is set by then.
				assertTrue(Host.await(() -> icon.getDrawable() != null));
				icon.performClick();
				Intent page = shadowOf(home).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, page.getAction());
				assertEquals(home.getString(R.string.ad_url) + i + ".html", page.getDataString());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void titleAgainFromHomeNeedsNoReload() throws Exception {
		Activity home = home();
		// The test keeps the list object itself, so assertSame can show that returning to the
		// title screen through help did not load the enemy data again.
		ArrayList<?> enemies = Util.mEnemyInfo;
		home.findViewById(R.id.btn_help).performClick();
		Activity title = Host.next(home);
		assertSame(enemies, Util.mEnemyInfo);
		title.findViewById(R.id.ready).performClick();
		// Once back on the title screen, ready starts MainActivity and finishes the title
		// activity.
		assertEquals(MainActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		assertTrue(title.isFinishing());
	}
}
