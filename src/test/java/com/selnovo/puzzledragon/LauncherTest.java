/*
 * Launches the activity the manifest names for MAIN/LAUNCHER and checks that it is HelpActivity
 * showing a loading dialog. It waits for the loader, checks the sizes of the loaded game tables,
 * and checks that tapping ready starts MainActivity and finishes the launcher activity.
 */
package com.selnovo.puzzledragon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.fenvilix.lib.Util;
import com.selnovo.puzzledragon.activities.HelpActivity;
import com.selnovo.puzzledragon.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherLoadsDataThenReadyOpensHome() throws Exception {
		// prepare sets the Util tables to null, so the sizes checked below come only from this
		// run's load.
		Host.prepare();
		Activity help = Host.launch().get();
		assertTrue(help instanceof HelpActivity);
		// Right after setup the loader thread has not finished, so the latest dialog is still the
		// loading one.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Now loading...", shadowOf(loading).getMessage());

		Host.awaitLoaded();
		assertFalse(loading.isShowing());
		assertEquals(45, Util.mEnemyInfo.size());
		assertEquals(45, Util.mEnemyInfo2.size());
		assertEquals(12, Util.mItemInfo.size());
		// The level table is only required to have more than one entry.
		assertTrue(Util.mLevelInfo.size() > 1);

		help.findViewById(R.id.ready).performClick();
		Intent next = shadowOf(help).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(help.isFinishing());
	}
}
