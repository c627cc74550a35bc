/*
 * Exercises the home screen from start to finish. That covers the first launch's language dialog
 * and the terms dialog on the next launch. It also covers the main-menu buttons, offline toasts,
 * the back-key rating prompt, the share, language and seat-map menu items, and the banners. The
 * helpers idle the main looper after dialog clicks, and savedLang and appliedLang read the stored
 * and the active language.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ayrail.status.R;
import com.google.android.gms.ads.AdView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: first-launch dialogs, main-menu buttons, options menu, banners. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	/**
	 * Runs every task queued on the main looper, such as work a dialog click posted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a dialog button, then idles so whatever the click posted has run before the test
	 * checks.
	 */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	private static String savedLang() {
		// Null when no language has been saved yet.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("locale_lang", null);
	}

	private static String appliedLang() {
		// The language of the application's current configuration, which shows whether a choice
		// was applied and not just stored.
		return AppController.getInstance().getResources().getConfiguration().locale.getLanguage();
	}

	@Test
	public void firstLaunchAsksLanguageAndSecondShowsTermsWhoseReviewOpensPrivacyPolicy() {
		LaunchActivity first = home();
		// A test's first home() shows the language dialog because no language is saved yet.
		Dialog lang = ShadowDialog.getLatestDialog();
		assertTrue(lang.isShowing());
		// button3 saves ta and finishes this screen, which starts a new launch.
		lang.findViewById(R.id.button3).performClick();
		idle();
		assertEquals("ta", savedLang());
		assertTrue(first.isFinishing());

		LaunchActivity second = TestSupport.launch(TestSupport.nextStarted(first));
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(second.getString(R.string.terms), shadowOf(terms).getTitle().toString());
		press(terms, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(PrivacyPolicyWebView.class.getName(), TestSupport.nextStarted(second).getComponent().getClassName());
		// Nothing stored under LTSData: no update prompt on either launch.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof AlertDialog && "New Version is available!".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));

		home(); // third launch: neither dialog again
		// Across all three launches, only the language and terms dialogs were shown.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void bannerIsAddedOnceThoughLoadedAgain() {
		LaunchActivity home = home();
		LinearLayout ads = (LinearLayout) home.findViewById(R.id.adcontainer);
		((AdView) ads.getChildAt(0)).loadAd(AppController.getInstance().getAdRequest());
		// Loading again must not add a second banner view.
		assertEquals(1, ads.getChildCount());
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensWithTheirExtras() {
		LaunchActivity home = home();
		// Each row holds a button id, the expected screen class, an extra key and its value. A
		// null key skips the extra check. For example, Button4 and Button5 both open TrainBetween
		// and differ only by avail 0 and 1.
		Object[][] rows = { { R.id.Button1, TrainSearch.class, "option", "2" }, { R.id.Button2, LiveStation.class, null, null },
				{ R.id.Button3, TrainSearch.class, "option", "0" }, { R.id.Button4, TrainBetween.class, "avail", "0" },
				{ R.id.Button5, TrainBetween.class, "avail", "1" }, { R.id.Button6, TrainSearch.class, "option", "1" },
				{ R.id.Button7, TrainSearch.class, "option", "4" }, { R.id.Button8, PNRActivity.class, "method", "1" },
				{ R.id.Button11, Wallet.class, null, null }, { R.id.Button12, MoreOptions.class, null, null } };
		for (Object[] row : rows) {
			home.findViewById((Integer) row[0]).performClick();
			Intent next = TestSupport.nextStarted(home);
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			if (row[2] != null)
				assertEquals(row[3], next.getStringExtra((String) row[2]));
			// Launching the target confirms it does not finish itself at once.
			assertFalse(TestSupport.launch(next).isFinishing());
		}
	}

	@Test
	public void offlineButtonsToastAndLiveStationOpensNothing() {
		LaunchActivity home = home();
		TestSupport.goOffline();
		home.findViewById(R.id.Button2).performClick();
		assertEquals("Turn on Internet", ShadowToast.getTextOfLatestToast());
		// The live-station button starts nothing while offline.
		assertNull(shadowOf(home).getNextStartedActivity());
		// Clears the first toast so the next assertion sees the one Button8 shows.
		ShadowToast.reset();
		home.findViewById(R.id.Button8).performClick();
		assertEquals("Turn on Internet", ShadowToast.getTextOfLatestToast());
		// Button8 shows the toast but still starts a screen, with method 1.
		assertEquals("1", TestSupport.nextStarted(home).getStringExtra("method"));
	}

	@Test
	public void shareMenuSharesAndRatingStopsBackFromAsking() {
		LaunchActivity home = home();
		// Back first asks for a rating instead of leaving.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
		assertFalse(home.isFinishing());
		rate.cancel();

		shadowOf(home).clickMenuItem(R.id.menu_item_share);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent chooser = TestSupport.nextStarted(home);
		// The positive share button wraps a send intent in a chooser, and the send intent's text
		// ends with the app's store details path.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ayrail.status"));

		shadowOf(home).clickMenuItem(R.id.menu_item_share);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		press(share, AlertDialog.BUTTON_NEGATIVE);
		// The negative button opens the store page, which the test counts as rating.
		assertEquals("market://details?id=com.ayrail.status", TestSupport.nextStarted(home).getDataString());

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After that, back finishes the screen and opens nothing new, so the latest alert is still
		// the share dialog.
		assertTrue(home.isFinishing());
		assertEquals(share, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void languageMenuSavesAppliesAndRestartsTheScreen() {
		LaunchActivity home = home();
		// Dismisses the first-launch language dialog so the menu's dialog becomes the latest.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(home).clickMenuItem(R.id.menu_item_lang);
		// button2 of this dialog stands for hi, as the saved and applied checks below show.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		idle();
		assertEquals("hi", savedLang());
		assertEquals("hi", appliedLang());
		// The screen finishes and starts itself again to show the new language.
		assertTrue(home.isFinishing());
		Intent again = TestSupport.nextStarted(home);
		assertEquals(LaunchActivity.class.getName(), again.getComponent().getClassName());
		assertFalse(TestSupport.launch(again).isFinishing());
	}

	@Test
	public void seatMapMenuShowsTheSeatMap() {
		LaunchActivity home = home();
		shadowOf(home).clickMenuItem(R.id.menu_item_seat);
		BerthMap map = TestSupport.launch(TestSupport.nextStarted(home));
		// The seat map is the first view set as the activity's content.
		ImageView seats = (ImageView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.seat_map, shadowOf(seats.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void gamesBannerOpensGamePageOnItsUrl() {
		LaunchActivity home = home();
		GameWebView games = TestSupport.open(home, R.id.games_banner);
		android.webkit.WebView web = (android.webkit.WebView) games.findViewById(R.id.webView1);
		// The web view must have loaded this exact address.
		assertEquals("https://pastebin.com/tqGY8txH", shadowOf(web).getLastLoadedUrl());
	}
}
