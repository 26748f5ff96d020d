package com.selnovo.puzzledragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvilix.lib.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The host's part that Robolectric lacks: media info for MediaPlayer, and the launcher start. */
public final class Host {

	private Host() {
	}

	public static void prepare() {
		// ShadowMediaPlayer needs media info for every data source. Here each is 600000 ms long
		// and ready with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// each run is a new process: the game's statics start from their initial values
		Util.STAGE_PAGE = 1;
		// Null tables make the launcher load the data again.
		Util.mLevelInfo = null;
		Util.mEnemyInfo = null;
		Util.mEnemyInfo2 = null;
		Util.mItemInfo = null;
	}

	/** Each test is a new process: the given classes' statics start empty (fields at their defaults, maps cleared). */
	public static void newProcess(Class<?>... classes) throws IllegalAccessException {
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					Class<?> t = f.getType();
					// A final static cannot be set, so only Maps among them are emptied. Other
					// final collections keep their contents.
					if (!Modifier.isFinal(f.getModifiers())) {
						// Only boolean and int get a zero. A non-final static of another primitive
						// type would be given null, which Field.set rejects.
						f.set(null, t == boolean.class ? Boolean.FALSE : t == int.class ? (Object) 0 : null);
					} else if (f.get(null) instanceof Map) {
						((Map<?, ?>) f.get(null)).clear();
					}
				}
			}
		}
	}

	/** Starts the activity that the manifest names for MAIN/LAUNCHER, as the home screen would. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// This is null if the manifest names no MAIN/LAUNCHER activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The launcher started and its data loaded: the title screen, ready to be tapped. */
	public static Activity start() throws Exception {
		// Reset before launch, or the loader may see tables left by an earlier test.
		prepare();
		Activity title = launch().get();
		awaitLoaded();
		return title;
	}

	/** Builds the activity that from has just started, with the intent it started it with. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		// This consumes the started intent. A second call for the same start gets null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps one of a dialog's buttons and lets its handler run. */
	public static void answer(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Lets the work that the click posted to the main looper run before the caller checks
		// state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the loading dialog is gone (the loader is a real thread). */
	public static void awaitLoaded() throws InterruptedException {
		// No dialog at all also counts as loaded.
		await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the main looper, waiting up to 10 s of real time for work on other threads, until done. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		// 1000 rounds of 10 ms make about 10 s. On a timeout it returns false, so callers must
		// assert the result.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}
}
