/*
 * Checks when the home screen shows its interstitial by winding stored times back instead of
 * waiting. moveBack edits the default preferences, and restart drives the activity through the
 * lifecycle so it checks them again. firstShown and lastShown then show whether a show happened.
 */
package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Interstitial timing: shown on a screen's restart once ad1_time, then ad2_time, has passed. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private final SharedPreferences adPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Pauses and stops the activity, then brings it back up to resumed, so each call passes
	 * through a restart once.
	 */
	private static void restart(ActivityController<LaunchActivity> screen) {
		screen.pause().stop().restart().start().resume();
	}

	/**
	 * Subtracts seconds from a stored millisecond time. 1000L keeps the product a long, and commit
	 * writes it before the next restart reads it.
	 */
	private void moveBack(String key, int seconds) {
		adPrefs.edit().putLong(key, adPrefs.getLong(key, 0) - seconds * 1000L).commit();
	}

	@Test
	public void interstitialWaitsAd1TimeFromCreationThenAd2TimeFromTheLast() {
		ActivityController<LaunchActivity> home = Robolectric.buildActivity(LaunchActivity.class,
				TestSupport.launcherIntent()).setup();
		restart(home);
		assertFalse(adPrefs.getBoolean("firstShown", false));

		moveBack("timaCreated", 41);
		restart(home);
		assertTrue(adPrefs.getBoolean("firstShown", false));
		long first = adPrefs.getLong("lastShown", 0);
		assertTrue(first > 0);
		assertTrue(AppController.getInstance().getInterstitial().isLoaded());

		// After 79 s nothing is shown, so lastShown stays at first - 79000. Moving back 2 s more
		// (81 s in all) shows again, and lastShown moves past first.
		moveBack("lastShown", 79);
		restart(home);
		assertEquals(first - 79000, adPrefs.getLong("lastShown", 0));

		moveBack("lastShown", 2);
		restart(home);
		assertTrue(adPrefs.getLong("lastShown", 0) > first);
	}
}
