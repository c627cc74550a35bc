/*
 * Covers the current-booking screen launched from MoreOptions' button5. Picking a station lists
 * its trains, and a tap opens the route dialog, whose buttons start intents carrying the train's
 * JSON. A later visit offers the same station on rec1. A stored unknown station shows the generic
 * error, and an offline tap only shows a toast.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.pick;
import static com.GarneVan.TestSupport.row;
import static com.GarneVan.TestSupport.text;
import static com.GarneVan.TestSupport.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ayrail.status.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Current booking, from MoreOptions' button5. */
@RunWith(RobolectricTestRunner.class)
public class CurrentBookingTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	@Test
	public void pickedOrRecalledStationListsDeparturesAndTapOpensTheRouteDialog() throws Exception {
		MoreOptions more = Robolectric.buildActivity(MoreOptions.class).setup().get();
		more.findViewById(R.id.button5).performClick();
		// Kept so the second visit below launches the same intent.
		Intent intent = TestSupport.nextStarted(more);
		CurrentBooking screen = TestSupport.launch(intent);
		// The header stays hidden until a station's list arrives.
		assertEquals(View.GONE, screen.findViewById(R.id.header1).getVisibility());
		pick(screen, "Wadi");
		ListView list = waitForList(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.header1).getVisibility());
		View row = row(list, "11301");
		assertEquals("Mumbai Bengaluru Express", text(row, R.id.train_name));
		assertEquals("GOING TO Bengaluru City", text(row, R.id.going_to));
		assertEquals("Dep : 18:25", text(row, R.id.duration));
		// Seat counts vary, so either form with any number passes. The message argument prints the
		// actual text on failure.
		assertTrue(text(row, R.id.avail), text(row, R.id.avail).matches("AVAILABLE \\d+|REGRET/WL \\d+"));

		list.performItemClick(row, list.getPositionForView(row), 0);
		// Index 3 is read below, so the dialog's buttons start at least four intents.
		Intent[] started = TestSupport.chooseEach(ShadowAlertDialog.getLatestAlertDialog(), screen, "11301");
		assertEquals("2", started[0].getStringExtra("method"));
		assertTrue(started[0].getStringExtra("train_json").contains("\"train_name\":\"Mumbai Bengaluru Express\""));
		assertTrue(started[3].getStringExtra("train_json").contains("\"train_num\":\"11301\""));

		// Next visit: the recent-station button lists the same station again.
		CurrentBooking again = TestSupport.launch(intent);
		// The first visit's pick was stored and now shows as the recent station's full name and
		// code.
		assertEquals("Wadi Jn - WADI", text(again, R.id.rec1));
		again.findViewById(R.id.rec1).performClick();
		assertEquals("Dep : 18:25", text(row(waitForList(again), "11301"), R.id.duration));
	}

	@Test
	public void unknownStationListsNothingAndOfflineTapSaysSo() {
		// Seeds the recent station that rec1 offers. LiveStationTest writes the same preference
		// file and key.
		RuntimeEnvironment.getApplication().getSharedPreferences("liveStn", 0).edit()
				.putString("stnkey", "Nowhere - XYZ").commit();
		CurrentBooking screen = Robolectric.buildActivity(CurrentBooking.class).setup().get();
		screen.findViewById(R.id.rec1).performClick();
		// The header turning visible is taken as the sign that the request finished, even though
		// it failed.
		TestSupport.waitFor(() -> screen.findViewById(R.id.header1).getVisibility() == View.VISIBLE);
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals("Something went wrong..Check internet and try again", text(screen, R.id.message));
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());

		pick(screen, "Pune");
		waitForList(screen);
		// Remembered so the last assertion can show that the offline tap opened no new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.goOffline();
		View row = row(list, "11041");
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}
}
