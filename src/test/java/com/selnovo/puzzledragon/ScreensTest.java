/*
 * Robolectric tests of the screens opened from home: stage select and its pop-up, the egg shop,
 * the monster book, and how-to-play, plus a dp/pixel conversion. Each test sets the saved stage
 * count and money before home is built. It then opens screens by tapping buttons and building
 * whatever Host.next finds started. Grid cells are looked up by resource name and read by child
 * id. Paging buttons are tapped only after settle, because they stay locked until the pop-in
 * animations finish.
 */
package com.selnovo.puzzledragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.puzzledragon.activities.BattleActivity;
import com.selnovo.puzzledragon.activities.MoreActivity;
import com.selnovo.puzzledragon.activities.StagePopUpActivity;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Home, with the saved stage count and money set first. */
	static Activity home(int stageCount, int money) throws Exception {
		// Writing the preferences before ready is tapped lets home and every screen opened from it
		// read these values.
		Activity title = Host.start();
		PrefDAO.setStageCount(title, stageCount);
		PrefDAO.setMoney(title, money);
		title.findViewById(R.id.ready).performClick();
		return Host.next(title);
	}

	static Activity open(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		return Host.next(from);
	}

	/**
	 * Cells are views with ids named like "s1", "e1" or "l1", resolved by name through Util.getId;
	 * their children are then found by R ids inside that cell.
	 */
	static View cell(Activity a, String name) {
		return a.findViewById(Util.getId(a, name, "id"));
	}

	static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	/** Lets the pop-in animations run to their end, which unlocks the page buttons. */
	static void settle() {
		// idleFor moves the main looper's clock forward by 2 s and runs every delayed task that
		// falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void stageSelectOpensUnlockedStagesOnlyAndWrapsPages() throws Exception {
		// With a stage count of 3, cells s1 to s3 on page 1 show stage names and s4 shows the
		// locked placeholder.
		Activity stage = open(home(3, 0), R.id.btn_game_start);
		assertEquals("草原-1", text(cell(stage, "s1"), R.id.ename));
		assertEquals("草原-3", text(cell(stage, "s3"), R.id.ename));
		assertEquals("？？？？？", text(cell(stage, "s4"), R.id.ename));

		// A locked cell starts nothing, so no intent is queued.
		cell(stage, "s4").findViewById(R.id.ImageView12).performClick();
		assertNull(shadowOf(stage).getNextStartedActivity());
		// Cell s2 on page 1 gives STAGE_NO 1 and NEW_STAGE 0. Cell s3, the last unlocked stage at
		// count 3, gives NEW_STAGE 1.
		cell(stage, "s2").findViewById(R.id.ImageView12).performClick();
		assertEquals(StagePopUpActivity.class.getName(), shadowOf(stage).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Util.STAGE_NO);
		assertEquals(0, Util.NEW_STAGE);
		cell(stage, "s3").findViewById(R.id.ImageView12).performClick();
		assertEquals(1, Util.NEW_STAGE);

		settle();
		// ImageView01 on page 1 wraps to page 5. ImageView02 then goes from 5 back round to 1, and
		// from 1 to 2, where s1 is locked at this stage count.
		stage.findViewById(R.id.ImageView01).performClick();
		assertEquals(5, Util.STAGE_PAGE);
		assertEquals("？？？？？", text(cell(stage, "s1"), R.id.ename));
		settle();
		stage.findViewById(R.id.ImageView02).performClick();
		assertEquals(1, Util.STAGE_PAGE);
		assertEquals("草原-1", text(cell(stage, "s1"), R.id.ename));
		settle();
		stage.findViewById(R.id.ImageView02).performClick();
		assertEquals(2, Util.STAGE_PAGE);
		assertEquals("？？？？？", text(cell(stage, "s1"), R.id.ename));

		stage.findViewById(R.id.back).performClick();
		assertTrue(stage.isFinishing());
	}

	@Test
	public void stagePopupStartsTheBattleOrCloses() throws Exception {
		// A stage count of 46 unlocks s9 on page 5. The asserted STAGE_NO 44 matches (page − 1) ×
		// 9 + cell − 1 = 4 × 9 + 8, just as s2 on page 1 gave 1.
		Activity stage = open(home(46, 0), R.id.btn_game_start);
		settle();
		stage.findViewById(R.id.ImageView01).performClick();
		cell(stage, "s9").findViewById(R.id.ImageView12).performClick();
		Activity popup = Host.next(stage);
		assertEquals(44, Util.STAGE_NO);
		assertEquals("天空-9", HomeTest.text(popup, R.id.e_name));
		assertEquals(Util.mEnemyInfo.get(44).get("serif"), HomeTest.text(popup, R.id.serif));

		// The home music player is captured before start is tapped, so its state can be checked
		// once the battle begins.
		MediaPlayer home = Sound.home_stage._mp;
		popup.findViewById(R.id.start).performClick();
		Intent battle = shadowOf(popup).getNextStartedActivity();
		assertEquals(BattleActivity.class.getName(), battle.getComponent().getClassName());
		// Starting the battle also finishes the pop-up with RESULT_OK and stops the home music.
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		assertTrue(popup.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(home).getState());

		// The stage screen is still live, so s1 opens a new pop-up; close finishes it without
		// starting anything.
		cell(stage, "s1").findViewById(R.id.ImageView12).performClick();
		Activity again = Host.next(stage);
		again.findViewById(R.id.close).performClick();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void eggShopSellsWhatTheMoneyCovers() throws Exception {
		// With 150 G, buying egg 1 for 100 G leaves 50 G, and egg 2 is then refused.
		Activity shop = open(home(1, 150), R.id.btn_gate_egg);
		String line = HomeTest.text(shop, R.id.owner_serif);
		// The owner's line only has to be one of the tamagoya array's entries; which one is not
		// checked.
		assertTrue(Arrays.asList(shop.getResources().getStringArray(R.array.tamagoya)).contains(line));
		View egg = cell(shop, "e1");
		assertEquals("小回复蛋", text(egg, R.id.tamagoya_egg_name));
		assertEquals("100G", text(egg, R.id.tamagoya_egg_price));
		assertEquals("0", text(egg, R.id.tamagoya_egg_count));
		assertNotNull(((ImageView) egg.findViewById(R.id.tamagoya_egg_item)).getDrawable());

		egg.findViewById(R.id.tamagoya_buy_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("小回复蛋100G确认要购买吗？", shadowOf(confirm).getMessage());
		// answer runs the looper, so the count label and money label have refreshed by the time
		// they are read.
		Host.answer(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, PrefDAO.getItemCount(shop, 1));
		assertEquals(50, PrefDAO.getMoney(shop));
		assertEquals("1", text(egg, R.id.tamagoya_egg_count));
		assertEquals("50 G", HomeTest.text(shop, R.id.tamagoya_money_text));

		cell(shop, "e2").findViewById(R.id.tamagoya_buy_button).performClick();
		// A refused purchase shows a toast and leaves both the money and the item count unchanged.
		assertEquals("所持金不足。", ShadowToast.getTextOfLatestToast());
		assertEquals(50, PrefDAO.getMoney(shop));
		assertEquals(0, PrefDAO.getItemCount(shop, 2));

		shop.findViewById(R.id.tamagoya_back_button).performClick();
		assertTrue(shop.isFinishing());
		// Leaving the shop leaves the home music playing.
		assertTrue(Sound.home_stage._mp.isPlaying());
	}

	@Test
	public void monsterBookShowsClearedMonstersAndWrapsPages() throws Exception {
		// At a stage count of 3, monsters 1 and 2 are shown, and monster 3 shows "???" with its
		// z_hatena mark visible.
		Activity book = open(home(3, 0), R.id.btn_gate_zukan);
		assertEquals("绿史莱姆", text(cell(book, "l1"), R.id.z_name));
		assertEquals("绿蝙蝠", text(cell(book, "l2"), R.id.z_name));
		assertEquals("???", text(cell(book, "l3"), R.id.z_name));
		assertEquals(View.VISIBLE, cell(book, "l3").findViewById(R.id.z_hatena).getVisibility());
		assertEquals("4", HomeTest.text(book, R.id.z_rate));
		assertEquals("1/12", HomeTest.text(book, R.id.z_nb));

		settle();
		// z_back on page 1 wraps to page 12, whose first cell is No.45; z_next on page 12 wraps
		// back to page 1.
		book.findViewById(R.id.z_back).performClick();
		assertEquals("12/12", HomeTest.text(book, R.id.z_nb));
		assertEquals("No.45", text(cell(book, "l1"), R.id.z_num));
		settle();
		book.findViewById(R.id.z_next).performClick();
		assertEquals("1/12", HomeTest.text(book, R.id.z_nb));

		// An unknown monster opens nothing. Monster 2 opens MoreActivity with the description at
		// index 1 of mEnemyInfo2.
		cell(book, "l3").findViewById(R.id.zmt).performClick();
		assertNull(shadowOf(book).getNextStartedActivity());
		cell(book, "l2").findViewById(R.id.zmt).performClick();
		Activity more = Host.next(book);
		assertEquals(MoreActivity.class, more.getClass());
		assertEquals("No.02", HomeTest.text(more, R.id.no));
		assertEquals("绿蝙蝠", HomeTest.text(more, R.id.monster_name));
		assertEquals(Util.mEnemyInfo2.get(1).get("desc"), HomeTest.text(more, R.id.monster_info));
		assertNotNull(((ImageView) more.findViewById(R.id.monster)).getDrawable());
		// Tapping the background finishes the detail screen.
		more.findViewById(R.id.bg).performClick();
		assertTrue(more.isFinishing());

		book.findViewById(R.id.z_cl).performClick();
		assertTrue(book.isFinishing());
		assertTrue(Sound.home_stage._mp.isPlaying());
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void dpAndPixelsFollowAFractionalDensity() {
		assertEquals(15, Util.dpToPixel(RuntimeEnvironment.getApplication(), 20));
		assertEquals(20, Util.pixelToDp(RuntimeEnvironment.getApplication(), 15));
	}

	@Test
	public void howToPlayShowsThePictureAndGoesBack() throws Exception {
		// The picture must be set as the screen opens, and back finishes the screen.
		Activity howto = open(home(1, 0), R.id.btn_how_to_play);
		assertNotNull(((ImageView) howto.findViewById(R.id.howto)).getDrawable());
		howto.findViewById(R.id.back).performClick();
		assertTrue(howto.isFinishing());
	}
}
