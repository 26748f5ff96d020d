/*
 * Plays battles of the puzzle game end to end under Robolectric. battle() walks from the title
 * screen through stage select and the stage popup into the battle activity. The tests then drive
 * its PuzzleSurface with touch events on orb positions, force board colours, and advance the
 * paused main looper 40 ms per frame. Private counters are read from the surface by reflection,
 * and outcomes are checked in saved preferences, in Util's static stage numbers and in the next
 * activity each screen starts. DeviceScreen is installed as a shadow so that a test can destroy
 * and recreate the drawing surface.
 */
package com.selnovo.puzzledragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.puzzledragon.activities.EndingActivity;
import com.selnovo.puzzledragon.activities.ItemActivity;
import com.selnovo.puzzledragon.activities.LevelUpActivity;
import com.selnovo.puzzledragon.activities.LoseActivity;
import com.selnovo.puzzledragon.activities.MainActivity;
import com.selnovo.puzzledragon.activities.StageActivity;
import com.selnovo.puzzledragon.activities.StagePopUpActivity;
import com.selnovo.puzzledragon.activities.WinActivity;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.selnovo.puzzledragon.view.PuzzleSurface;
import com.fenvilix.lib.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The battle, run frame by frame on the paused clock, which the game's own clock follows here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class, instrumentedPackages = "com.selnovo.puzzledragon.view")
public class BattleTest {

	/** From the title through stage select and the stage popup's start button into the battle. */
	static Activity battle(int stageCount, int level, int page, String cell) throws Exception {
		// stageCount sets how many stages are open, and level is saved before stage select opens.
		// Only a page of 5 changes anything: once the list settles, ImageView01 is tapped before
		// the cell is; any other value taps the cell directly.
		Activity home = ScreensTest.home(stageCount, 0);
		PrefDAO.setLevel(home, level);
		Activity stage = ScreensTest.open(home, R.id.btn_game_start);
		if (page == 5) {
			ScreensTest.settle();
			stage.findViewById(R.id.ImageView01).performClick();
		}
		ScreensTest.cell(stage, cell).findViewById(R.id.ImageView12).performClick();
		Activity popup = Host.next(stage);
		popup.findViewById(R.id.start).performClick();
		return Host.next(popup);
	}

	static PuzzleSurface surface(Activity battle) {
		// The surface is the first child of the vboard layout.
		return (PuzzleSurface) ((LinearLayout) battle.findViewById(R.id.vboard)).getChildAt(0);
	}

	static void frames(int n) {
		// One frame is 40 ms of looper time, so frames(200) runs 8 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40L * n));
	}

	static int field(PuzzleSurface ps, String name) throws Exception {
		Field f = PuzzleSurface.class.getDeclaredField(name);
		f.setAccessible(true);
		// Any numeric field type comes back as an int.
		return ((Number) f.get(ps)).intValue();
	}

	static void touch(PuzzleSurface ps, int action, int no) {
		int w = ps.mPuzzle[0].getWidth();
		// Orbs are numbered 0..29 row by row, six to a row, in the bottom five rows of the
		// surface, and w is the width of the first puzzle bitmap. The point is the orb's centre:
		// orb 9 (column 3, row 1) gives x = 3.5w and y = height - 4w + w/2.
		MotionEvent e = MotionEvent.obtain(0, 0, action, w * (no % 6) + w / 2f, ps.getHeight() - w * (5 - no / 6) + w / 2f, 0);
		ps.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the orb at from onto its neighbour to, and lets go. */
	static void drag(PuzzleSurface ps, int from, int to) {
		touch(ps, MotionEvent.ACTION_DOWN, from);
		// A single move event jumps straight to the target, with no points in between.
		touch(ps, MotionEvent.ACTION_MOVE, to);
		touch(ps, MotionEvent.ACTION_UP, to);
	}

	/** Lays out the board: colour 1 + (column + 2 * row) % colours, no three alike; then the given orbs. */
	static void board(PuzzleSurface ps, int colours, int colour, int... orbs) {
		for (int i = 0; i < 30; i++) {
			// With six colours the base is 0, so orb 7 (column 1, row 1) gets (1 + 2) % 6 = 3;
			// with five colours the base is 1, and the same orb gets 1 + 3 % 5 = 4. _typeVisible
			// is set along with _type so that the drawn colour matches.
			ps.mPS.get(i)._type = ps.mPS.get(i)._typeVisible = (colours == 6 ? 0 : 1) + (i % 6 + 2 * (i / 6)) % colours;
		}
		for (int no : orbs) {
			// The listed orbs are then overwritten with colour, building exactly the match a test
			// wants.
			ps.mPS.get(no)._type = ps.mPS.get(no)._typeVisible = colour;
		}
	}

	static Activity skipOpening(Activity battle) {
		// Five frames let the opening start before the tap on orb 0 skips it.
		frames(5);
		touch(surface(battle), MotionEvent.ACTION_DOWN, 0);
		touch(surface(battle), MotionEvent.ACTION_UP, 0);
		return battle;
	}

	@Test
	public void battleMatchesHitTheEnemyAndTheEnemyHitsBackWhenTheTurnsRunOut() throws Exception {
		Activity battle = battle(1, 1, 1, "s1");
		PuzzleSurface ps = surface(battle);
		// mFirstAnimation is 1 while the opening plays and 0 once the tap skips it; mTurn starts
		// at 3.
		assertEquals(1, ps.mFirstAnimation);
		skipOpening(battle);
		assertEquals(0, ps.mFirstAnimation);
		assertEquals(0, ps.mAnimation);
		assertEquals(3, field(ps, "mTurn"));

		// Orb 0 is already colour 0, and orbs 1, 2 and 9 are set to colour 0. Dragging 9 up onto 3
		// makes row 0 four of colour 0, and orb 9 takes orb 3's old colour, (3 + 0) % 6 = 3.
		board(ps, 6, 0, 1, 2, 9);
		drag(ps, 9, 3);
		assertEquals(2, field(ps, "mTurn"));
		assertEquals(3, ps.mPS.get(9)._type);
		frames(200);
		int hit = 0;
		for (int i = 0; i < 6; i++) {
			hit += ps.mHero[i]._attack;
		}
		assertEquals((int) (ps.mHPV[0]._attack * 2.0f), ps.mHero[0]._attack);
		assertTrue(ps.mHero[0]._attack > 0);
		// The enemy's 300 HP falls by the sum of all six heroes' attacks.
		assertEquals(300 - hit, field(ps, "mEnemyHpNow"));
		assertEquals(0, ps.mAnimation);

		board(ps, 6, 0);
		// The base board has no three alike, and swapping orbs 12 and 13 still makes none, so this
		// move matches nothing yet spends a turn.
		drag(ps, 12, 13);
		assertEquals(1, field(ps, "mTurn"));
		assertEquals(100, field(ps, "mHeroHpNow"));
		board(ps, 6, 0);
		// The second empty move spends the last turn. The enemy hits back for stage 1's 10..20
		// less the hero's 2 of defense, and the counter returns to 3.
		drag(ps, 12, 13);
		frames(100);
		int damage = 100 - field(ps, "mHeroHpNow");
		assertTrue(damage >= 10 - 2 && damage <= 20 - 2);
		assertEquals(3, field(ps, "mTurn"));
		assertEquals(0, ps.mAnimation);
	}

	@Test
	public void theOpeningSenseAttackTakesItsShareOfHpAndKeepsTheTurns() throws Exception {
		// Stage 9 opens with an enemy attack that costs 10 of 100 HP without spending a turn;
		// mAnimation stays 1 until it has played.
		PuzzleSurface ps = surface(skipOpening(battle(9, 1, 1, "s9")));
		assertEquals(1, ps.mAnimation);
		frames(60);
		assertEquals(100 - 10, field(ps, "mHeroHpNow"));
		assertEquals(3, field(ps, "mTurn"));
		assertEquals(0, ps.mAnimation);

		// 10 s in the background: back again, the frames go on at their pace, with no catching up
		DeviceScreen screen = Shadow.extract(ps);
		screen.destroySurface();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		screen.createSurface();
		// mCnt counts drawn frames. Catching up 10 s would be 250 frames, but one 40 ms frame
		// after the return draws at most two.
		int drawn = field(ps, "mCnt");
		frames(1);
		assertTrue(field(ps, "mCnt") - drawn <= 2);
	}

	@Test
	public void aWonBattleUnlocksTheNextStageAndATapSkipsTheEnding() throws Exception {
		// At level 99 the same match as in the first test brings the enemy's HP to zero or below.
		Activity battle = skipOpening(battle(1, 99, 1, "s1"));
		PuzzleSurface ps = surface(battle);
		board(ps, 6, 0, 1, 2, 9);
		drag(ps, 9, 3);
		frames(150);
		assertTrue(field(ps, "mEnemyHpNow") <= 0);
		assertFalse(battle.isFinishing());
		// The battle stays on its ending until a touch; the tap finishes it, and stage 2 is then
		// open.
		touch(ps, MotionEvent.ACTION_DOWN, 0);
		assertTrue(battle.isFinishing());
		assertEquals(2, PrefDAO.getStageCount(battle));

		Activity win = Host.next(battle);
		assertEquals(WinActivity.class, win.getClass());
		assertEquals("草原-1", HomeTest.text(win, R.id.stage_name));
		assertEquals("绿史莱姆", HomeTest.text(win, R.id.enemy_name));
		// After the win screen's frames, the first clear of stage 1 pays 50 money and 15
		// experience. Level 99 stays 99, and no level-up screen starts.
		frames(150);
		assertEquals(50, PrefDAO.getMoney(win));
		assertEquals(15, PrefDAO.getEXE(win));
		assertEquals(99, PrefDAO.getLevel(win));
		assertEquals(null, shadowOf(win).getNextStartedActivity());

		// Next selects stage index 1 with NEW_STAGE 1, while replay keeps index 0 with NEW_STAGE
		// 0.
		assertEquals(StagePopUpActivity.class, HomeTest.opened(win, R.id.win_next_button));
		assertEquals(1, Util.STAGE_NO);
		assertEquals(1, Util.NEW_STAGE);
		assertEquals(StagePopUpActivity.class, HomeTest.opened(win, R.id.win_replay_button));
		assertEquals(0, Util.STAGE_NO);
		assertEquals(0, Util.NEW_STAGE);
		assertEquals(StageActivity.class, HomeTest.opened(win, R.id.win_select_stage_button));
		assertTrue(win.isFinishing());
		win.findViewById(R.id.win_home_button).performClick();
		assertTrue(Sound.home_stage._mp.isPlaying());
	}

	@Test
	public void winRewardsOnAReplayAndLevelUpsAcrossLevelsThenTheEnding() throws Exception {
		Activity title = Host.start();
		Util.STAGE_NO = 44;
		Util.NEW_STAGE = 0;
		Robolectric.buildActivity(WinActivity.class).setup();
		// a replay of stage 45: 70% of 235 experience and 25% of 930 money; levels need 20, 35, 50, 65
		assertEquals(164, PrefDAO.getEXE(title));
		assertEquals(232, PrefDAO.getMoney(title));
		assertEquals(4, PrefDAO.getLevel(title));
		assertEquals(164 - 105, PrefDAO.getExeNow(title));

		PrefDAO.setLevel(title, 1);
		PrefDAO.setEXE(title, 0);
		PrefDAO.setExeNow(title, 0);
		// A first clear pays the full 235: 20 + 35 + 50 + 65 = 170 reaches level 5 with 65 left
		// over.
		Util.NEW_STAGE = 1;
		Activity win = Robolectric.buildActivity(WinActivity.class).setup().get();
		assertEquals(5, PrefDAO.getLevel(title));
		assertEquals(235 - 170, PrefDAO.getExeNow(title));
		frames(150);
		Activity levelUp = Host.next(win);
		assertEquals(LevelUpActivity.class, levelUp.getClass());
		assertEquals("Lv.5", HomeTest.text(levelUp, R.id.text_lv));
		// Each stat shows its value and, in brackets, its gain.
		assertEquals("180(+20)", HomeTest.text(levelUp, R.id.text_hp));
		assertEquals("22(+3)", HomeTest.text(levelUp, R.id.text_attack));
		assertEquals("6(+1)", HomeTest.text(levelUp, R.id.text_defense));
		levelUp.findViewById(R.id.levelup_ok_btn).performClick();
		assertTrue(levelUp.isFinishing());

		// Index 44 is the last stage, so next opens the ending instead of a stage popup.
		win.findViewById(R.id.win_next_button).performClick();
		Activity ending = Host.next(win);
		assertEquals(EndingActivity.class, ending.getClass());
		ending.findViewById(R.id.back).performClick();
		assertTrue(ending.isFinishing());
	}

	@Test
	public void aLostBattleEndsOnTheLoseScreen() throws Exception {
		// Stage 45, picked from page 5, opens with a hit of 30. Three empty moves then spend the
		// turns, so the enemy keeps hitting until the HP is gone.
		Activity battle = skipOpening(battle(45, 1, 5, "s9"));
		PuzzleSurface ps = surface(battle);
		frames(60);
		assertEquals(100 - 30, field(ps, "mHeroHpNow"));
		for (int i = 0; i < 3; i++) {
			board(ps, 6, 0);
			drag(ps, 12, 13);
		}
		frames(100);
		assertTrue(field(ps, "mHeroHpNow") <= 0);
		assertFalse(battle.isFinishing());
		// The battle finishes only after a further 120 frames, and the stage count stays 45.
		frames(120);
		assertTrue(battle.isFinishing());
		assertEquals(45, PrefDAO.getStageCount(battle));

		Activity lose = Host.next(battle);
		assertEquals(LoseActivity.class, lose.getClass());
		lose.findViewById(R.id.btn_lose_next).performClick();
		// On the last stage, lose-next shows a message dialog instead of opening a stage.
		assertEquals("恭喜过关!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Retry reopens the same stage index with NEW_STAGE 1.
		assertEquals(StagePopUpActivity.class, HomeTest.opened(lose, R.id.btn_result_retry));
		assertEquals(44, Util.STAGE_NO);
		assertEquals(1, Util.NEW_STAGE);
		lose.findViewById(R.id.ad_icon_2).performClick();
		// The ad icon appends its number and ".html" to ad_url, while the screen's web view loads
		// webview_url.
		assertEquals(lose.getString(R.string.ad_url) + "2.html", shadowOf(lose).getNextStartedActivity().getDataString());
		assertEquals(lose.getString(R.string.webview_url), shadowOf((WebView) lose.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(StageActivity.class, HomeTest.opened(lose, R.id.btn_result_field));
		lose.findViewById(R.id.btn_result_home).performClick();
		Intent home = shadowOf(lose).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Home returns to MainActivity with only FLAG_ACTIVITY_CLEAR_TOP set, and the lose screen
		// finishes.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertTrue(lose.isFinishing());
	}

	@Test
	public void loseNextOpensTheNextStageWhenItIsOpenAndNoneAfterTheLast() throws Exception {
		Activity title = Host.start();
		// With 3 stages open, lose-next from index 0 opens index 1 as a replay, with NEW_STAGE 0.
		PrefDAO.setStageCount(title, 3);
		Util.STAGE_NO = 0;
		Activity lose = Robolectric.buildActivity(LoseActivity.class).setup().get();
		assertEquals(StagePopUpActivity.class, HomeTest.opened(lose, R.id.btn_lose_next));
		assertEquals(1, Util.STAGE_NO);
		assertEquals(0, Util.NEW_STAGE);

		// Index 44 is the last stage even with 46 counted open, so next shows the dialog, starts
		// nothing and leaves STAGE_NO as it was.
		PrefDAO.setStageCount(title, 46);
		Util.STAGE_NO = 44;
		lose = Robolectric.buildActivity(LoseActivity.class).setup().get();
		lose.findViewById(R.id.btn_lose_next).performClick();
		assertEquals("恭喜过关!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(lose).getNextStartedActivity());
		assertEquals(44, Util.STAGE_NO);
	}

	@Test
	public void giveUpAsksFirst() throws Exception {
		Activity battle = skipOpening(battle(1, 1, 1, "s1"));
		battle.findViewById(R.id.givebadge).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the battle. The positive one finishes it and replaces the home
		// music with a new player that plays while the battle music stops.
		assertEquals("确认放弃吗?", ((TextView) shadowOf(ask).getView()).getText().toString());
		Host.answer(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(battle.isFinishing());

		Sound._MP home = Sound.home_stage;
		battle.findViewById(R.id.givebadge).performClick();
		Host.answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(battle.isFinishing());
		assertNotSame(home, Sound.home_stage);
		assertTrue(Sound.home_stage._mp.isPlaying());
		assertFalse(Sound.battle._mp.isPlaying());
	}

	/** Opens the item screen from the battle, taps item no and, if it asks, answers 是. */
	static Activity item(Activity battle, int no) throws Exception {
		battle.findViewById(R.id.selectitem).performClick();
		Intent open = shadowOf(battle).getNextStartedActivity();
		// The item screen is built from the intent the battle started.
		Activity items = Robolectric.buildActivity(ItemActivity.class, open).setup().get();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ScreensTest.cell(items, "item_" + no).findViewById(no).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// A new latest dialog means the tap asked for confirmation. Only then is the result handed
		// back to the battle by hand, followed by 60 frames for the item to take effect; a refused
		// item sends nothing back.
		if (ask != before) {
			Host.answer(ask, DialogInterface.BUTTON_POSITIVE);
			shadowOf(battle).receiveResult(open, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
			frames(60);
		}
		return items;
	}

	@Test
	public void itemsAreUsedUpWithinTheStageBudgetAndTheColourLimit() throws Exception {
		Activity battle = battle(9, 1, 1, "s9");
		// Item 2 isn't given, so tapping it leaves the item screen open.
		for (int no : new int[] {1, 5, 6, 7, 11, 12}) {
			PrefDAO.setItemCount(battle, no, 1);
		}
		PuzzleSurface ps = surface(skipOpening(battle));
		frames(60);
		// Stage 9 allows four items, and ITEM_NOW counts down what is left.
		assertEquals(4, ItemActivity.ITEM_MAX);

		assertFalse(item(battle, 2).isFinishing());
		item(battle, 11);
		assertEquals(0, PrefDAO.getItemCount(battle, 11));
		assertEquals(3, ItemActivity.ITEM_NOW);
		// Item 11 adds three turns to the three remaining.
		assertEquals(3 + 3, field(ps, "mTurn"));

		item(battle, 5);
		// A second use of item 5 is refused, since none is left.
		assertFalse(item(battle, 5).isFinishing());
		item(battle, 6);
		assertEquals(0, ItemActivity.PAZ_DELETE);
		assertEquals(1, ItemActivity.ITEM_NOW);
		// After items 5 and 6, item 7 is refused and its count stays 1.
		assertFalse(item(battle, 7).isFinishing());
		assertEquals(1, PrefDAO.getItemCount(battle, 7));

		item(battle, 1);
		// Item 1 brings HP back to the full 100 and uses the last of the budget, so item 12 is
		// refused.
		assertEquals(100, field(ps, "mHeroHpNow"));
		assertEquals(0, ItemActivity.ITEM_NOW);
		assertFalse(item(battle, 12).isFinishing());
		assertEquals(1, PrefDAO.getItemCount(battle, 12));

		Activity items = item(battle, 2);
		items.findViewById(R.id.back_btn).performClick();
		assertTrue(items.isFinishing());
	}

	/** Taps orb no without moving it: the board is checked as it lies, with no turn spent. */
	static void tap(PuzzleSurface ps, int no) {
		touch(ps, MotionEvent.ACTION_DOWN, no);
		touch(ps, MotionEvent.ACTION_UP, no);
	}

	@Test
	public void matchesInARowAColumnACrossAndOfFourOrMore() throws Exception {
		// level 30: attack 97, +-5%; a group's hit is that times 1.0 for three, 1.2 for four, 1.4 for five
		PuzzleSurface ps = surface(skipOpening(battle(8, 30, 1, "s8")));
		// With five colours the board's base is 1, so colour 0 appears only in the placed orbs.
		// The groups are a row of three, a column of three through orb 14, those two sharing orb
		// 14 as five, and a row of four at the bottom.
		int[][] groups = {{12, 13, 14}, {8, 14, 20}, {12, 13, 14, 8, 20}, {24, 25, 26, 27}};
		int[][] hits = {{92, 101}, {92, 101}, {128, 141}, {110, 121}};
		for (int g = 0; g < groups.length; g++) {
			board(ps, 5, 0, groups[g]);
			// Each group is the only match on the board and gives one hit entry; 300 frames let it
			// clear before the next group.
			tap(ps, groups[g][0]);
			assertEquals(1, ps.mHPV[0]._attackNos.size());
			int hit = ps.mHPV[0]._attackNos.get(0);
			assertTrue(hit + " for group " + g, hit >= hits[g][0] && hit <= hits[g][1]);
			frames(300);
		}
		// With no placed orbs there is no match, so no hit is recorded.
		board(ps, 5, 0);
		tap(ps, 0);
		assertEquals(0, ps.mHPV[0]._attackNos.size());
	}

	@Test
	public void refillNeverBringsBackAColourAnItemTookOut() throws Exception {
		PuzzleSurface ps = surface(skipOpening(battle(1, 1, 1, "s1")));
		// After item 5 and a match of orbs 24..26 is cleared and refilled, no orb of colour 0 may
		// come back.
		ps.startItem(5);
		frames(5);
		board(ps, 5, 0, 24, 25, 26);
		tap(ps, 24);
		assertEquals(1, ps.mHPV[0]._attackNos.size());
		for (int i = 0; i < 30; i++) {
			assertTrue("orb " + i + " is red", ps.mPS.get(i)._type != 0);
		}
	}

	@Test
	public void enemyHitsLessDefenseNeverBelowZeroAndColoursHitByWeakness() throws Exception {
		// level 10: defense 11 against stage 1's 10..20
		PuzzleSurface ps = surface(skipOpening(battle(1, 10, 1, "s1")));
		int hp = field(ps, "mHeroHpNow");
		for (int i = 0; i < 30; i++) {
			// Each of the 30 enemy attacks does 0 to 20 - 11 = 9 damage: the hit less defense,
			// never below zero.
			ps.attackEnemy(0);
			int damage = hp - field(ps, "mHeroHpNow");
			assertTrue(damage >= 0 && damage <= 20 - 11);
			hp -= damage;
		}
		// After item 4, the next enemy attack does nothing.
		ps.startItem(4);
		ps.attackEnemy(0);
		assertEquals(hp, field(ps, "mHeroHpNow"));

		// Rows are stages 1 and 2, columns colours 0..5; getTypeMultiply reads the stage from the
		// static STAGE_NO.
		float[][] multiply = {{2f, 1f, 0.5f, 1f, 1f, 1f}, {1f, 2f, 1.5f, 0.5f, 1f, 1f}};
		for (int stage = 0; stage < multiply.length; stage++) {
			Util.STAGE_NO = stage;
			for (int type = 0; type < 6; type++) {
				assertEquals(multiply[stage][type], Util.getTypeMultiply(type), 0f);
			}
		}
		// Stage 9 takes a quarter from colour 2, and stage 45 takes nothing from colour 3.
		Util.STAGE_NO = 8;
		assertEquals(0.25f, Util.getTypeMultiply(2), 0f);
		Util.STAGE_NO = 44;
		assertEquals(0f, Util.getTypeMultiply(3), 0f);
	}
}
