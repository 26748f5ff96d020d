/*
 * Stores the game's settings and progress as static reads and writes over the SharedPreferences
 * that getSettings and getEditor from PrefBase return. Each value has one fixed key. Each setter
 * commits its change at once, so the next read returns the new value. A key that was never written
 * returns its default: 1 for stage count and level, true for the review prompt and sound, and 0 or
 * false for the rest.
 */
package com.selnovo.puzzledragon.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenvilix.lib.db.PrefBase;

public class PrefDAO extends PrefBase {

	private static final String ASK_REVIEW = "AskReview";
	private static final String BOOT_COUNT = "BootCount";
	private static final String SOUND_ENABLED = "SoundEnabled";
	private static final String ENDING = "Ending";
	private static final String EXE_NOW = "ExeNow";
	private static final String EXE = "Exe";
	private static final String STAGE_COUNT = "StageCount";
	private static final String LEVEL = "Level";
	private static final String GAME_COUNT = "GameCount";
	/**
	 * Per-item counts use this as a key prefix.
	 */
	private static final String MONEY = "Money";
	/**
	 * Each item number gets its own key, so item 3 is stored under ItemCount3.
	 */
	private static final String ITEM_COUNT = "ItemCount";

	public static int getBootCount(final Context context) {
		final SharedPreferences pref = getSettings(context);
		return pref.getInt(BOOT_COUNT, 0);
	}
	public static void setBootCount(final Context context, final int value) {
		final Editor ed = getEditor(context);
		// commit() writes to storage synchronously on the calling thread, and its boolean result
		// is discarded.
		ed.putInt(BOOT_COUNT, value).commit();
	}
	public static boolean getEnding(final Context context) {
		final SharedPreferences pref = getSettings(context);
		return pref.getBoolean(ENDING, false);
	}
	/**
	 * Takes no value, so this class can only turn the ending flag on and has no call that turns it
	 * off.
	 */
	public static void setEnding(final Context context) {
		final Editor ed = getEditor(context);
		ed.putBoolean(ENDING, true).commit();
	}
	public static int getExeNow(final Context context) {
		final SharedPreferences pref = getSettings(context);
		return pref.getInt(EXE_NOW, 0);
	}
	
	public static void setExeNow(final Context context, final int value) {
		final Editor ed = getEditor(context);
		ed.putInt(EXE_NOW, value).commit();
	}
	public static int getEXE(final Context context) {
		final SharedPreferences pref = getSettings(context);
		return pref.getInt(EXE, 0);
	}
	
	public static void setEXE(final Context context, final int value) {
		final Editor ed = getEditor(context);
		ed.putInt(EXE, value).commit();
	}
	/**
	 * The stage count defaults to 1, not 0, so a fresh install reads as stage 1.
	 */
	public static int getStageCount(final Context context) {
		final SharedPreferences pref = getSettings(context);
		return pref.getInt(STAGE_COUNT, 1);
	}
	public static void setStageCount(final Context context, final int value) {
		final Editor ed = getEditor(context);
		ed.putInt(STAGE_COUNT, value).commit();
	}
	/**
	 * Like the stage count, the level defaults to 1 before anything is stored.
	 */
	public static int getLevel(final Context context) {
		final SharedPreferences pref = getSettings(context);
		return pref.getInt(LEVEL, 1);
	}
	public static void setLevel(final Context context, final int value) {
		final Editor ed = getEditor(context);
		ed.putInt(LEVEL, value).commit();
	}
	public static int getMoney(final Context context) {
		final SharedPreferences pref = getSettings(context);
		return pref.getInt(MONEY, 0);
	}
	public static void setMoney(final Context context, final int value) {
		final Editor ed = getEditor(context);
		ed.putInt(MONEY, value).commit();
	}
	
	/**
	 * item_no is appended to the prefix, so any int makes a valid key, and an unknown item reads
	 * as 0.
	 */
	public static int getItemCount(final Context context, final int item_no) {
		final SharedPreferences pref = getSettings(context);
		return pref.getInt(ITEM_COUNT + item_no, 0);
	}
	public static void setItemCount(final Context context, final int item_no, final int value) {
		final Editor ed = getEditor(context);
		ed.putInt(ITEM_COUNT + item_no, value).commit();
	}
	
	/**
	 * Defaults to true, so the review prompt stays enabled until false is stored.
	 */
	public static boolean getAskReview(final Context context) {
		final SharedPreferences pref = getSettings(context);
		boolean askReview = pref.getBoolean(ASK_REVIEW, true);
		return askReview;
	}
	public static void setAskReview(final Context context, final boolean value) {
		final Editor ed = getEditor(context);
		ed.putBoolean(ASK_REVIEW, value).commit();
	}
	/**
	 * Defaults to true. Sound checks this value on every play, start, fade and pause call, so a
	 * change takes effect on the next call.
	 */
	public static boolean getSoundEnabled(final Context context) {
		final SharedPreferences pref = getSettings(context);
		return pref.getBoolean(SOUND_ENABLED, true);
	}
	public static void setSoundEnabled(final Context context, final boolean value) {
		final Editor ed = getEditor(context);
		ed.putBoolean(SOUND_ENABLED, value).commit();
	}
	public static int getGameCount(final Context context) {
		final SharedPreferences pref = getSettings(context);
		return pref.getInt(GAME_COUNT, 0);
	}
	/**
	 * Reads the same key as getGameCount and puts the number into a fixed display label between a
	 * prefix and a unit suffix.
	 */
	public static String getGameCountStr(final Context context) {
		final SharedPreferences pref = getSettings(context);
		final int game_cnt = pref.getInt(GAME_COUNT, 0);
		return "挑战回数 " + game_cnt + "回";
	}
	public static void setGameCount(final Context context, final int value) {
		final Editor ed = getEditor(context);
		ed.putInt(GAME_COUNT, value).commit();
	}
}
