/*
 * Checks that each button on the More options screen starts its screen, and that the network-bound
 * buttons refuse to open anything while offline. openFromHome starts RailApiServer and opens the
 * home screen from the launcher intent. It then taps Button12 and launches the intent that tap
 * started, asserting that the intent names MoreOptions. Buttons and their expected classes are
 * paired by index in two parallel arrays.
 */
package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ayrail.status.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** More options, opened from the home screen's Button12: each button opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreOptionsTest {

	private static MoreOptions openFromHome() {
		TestSupport.startApi();
		LaunchActivity home = TestSupport.home();
		home.findViewById(R.id.Button12).performClick();
		Intent more = TestSupport.nextStarted(home);
		assertEquals(MoreOptions.class.getName(), more.getComponent().getClassName());
		return TestSupport.launch(more);
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MoreOptions more = openFromHome();
		// button1 to button6 match the classes below position for position; a new button needs an
		// entry in both arrays at the same index.
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };
		Class<?>[] screens = { CancelledTrains.class, DivertedTrains.class, ReschTrains.class, WebView.class,
				CurrentBooking.class, PrivacyPolicyWebView.class };
		for (int i = 0; i < buttons.length; i++) {
			more.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), TestSupport.nextStarted(more).getComponent().getClassName());
		}
		// button7 is checked separately because it opens UrlWebView with extras: the URL, a title
		// and the foodUrl flag.
		more.findViewById(R.id.button7).performClick();
		Intent food = TestSupport.nextStarted(more);
		assertEquals(UrlWebView.class.getName(), food.getComponent().getClassName());
		assertTrue(food.getStringExtra("URL").contains("FoodOnPnr"));
		// The order page carries the partner token and the user's details: fetched over https.
		assertTrue(food.getStringExtra("URL").startsWith("https://omitra.in/Services/FoodOnPnr.html?"));
		assertEquals("Order Food in Train", food.getStringExtra("title"));
		assertTrue(food.getBooleanExtra("foodUrl", false));
	}

	@Test
	public void offlineNetworkButtonsOnlyToast() {
		MoreOptions more = openFromHome();
		TestSupport.goOffline();
		int[] checked = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		for (int id : checked) {
			// The toast record is reset for each button, so each assertion sees that click's toast
			// and not an earlier one.
			ShadowToast.reset();
			more.findViewById(id).performClick();
			// Idling runs anything the click posted, so a delayed start would still show up in the
			// null checks below.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Turn on Internet", ShadowToast.getTextOfLatestToast());
			// Both the activity and the application are checked, as nextStarted does, because a
			// start can be recorded on either.
			assertNull(shadowOf(more).getNextStartedActivity());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
		// The privacy policy needs no check.
		more.findViewById(R.id.button6).performClick();
		assertEquals(PrivacyPolicyWebView.class.getName(), TestSupport.nextStarted(more).getComponent().getClassName());
	}
}
