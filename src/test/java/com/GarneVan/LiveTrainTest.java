/*
 * Drives the live running status screen through the app's own navigation. Each test reaches
 * LiveTrain by searching from the home screen's Button1 and tapping the one result. status then
 * picks a station and a day, presses Get status and waits for the progress bar to hide before
 * reading the message. RailApiServer is started once for the class, because both the search and
 * the status request need it. Train 11041 covers a normal reply, its station rows and the food
 * menu; train 12760 covers a cancelled day and the offline toast.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ayrail.status.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Live running status of a train found by the search (home screen Button1). */
@RunWith(RobolectricTestRunner.class)
public class LiveTrainTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	/** Home screen, Button1, search for the number, tap the train: the LiveTrain screen. */
	private static LiveTrain openFor(String trainNum) {
		// The intent the search started is launched as it is, so LiveTrain receives the same
		// extras the search passed to it.
		return TestSupport.launch(TestSupport.tapOnlyTrain(TestSupport.fromHome(R.id.Button1), trainNum));
	}

	/** Picks station and day, taps Get status, waits for the message. */
	private static String status(LiveTrain screen, int station, int day) {
		((Spinner) screen.findViewById(R.id.stn_list)).setSelection(station);
		((Spinner) screen.findViewById(R.id.day_list)).setSelection(day);
		final TextView message = (TextView) screen.findViewById(R.id.message);
		screen.findViewById(R.id.btnSts).performClick();
		// waitFor idles the main looper until the bar is GONE, so the reply has been applied
		// before the message is read; reading earlier would return the previous text.
		TestSupport.waitFor(() -> screen.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return message.getText().toString();
	}

	@Test
	public void statusForPickedStationAndDayListsRowsAndFoodMenuOpensPage() {
		LiveTrain screen = openFor("11041");
		Spinner stations = (Spinner) screen.findViewById(R.id.stn_list);
		// Train 11041's route gives 13 stations and 3 run days; station index 4 is the one picked
		// below.
		assertEquals(13, stations.getAdapter().getCount());
		assertEquals("Pune Jn (PUNE)", stations.getAdapter().getItem(4).toString());
		assertEquals(3, ((Spinner) screen.findViewById(R.id.day_list)).getAdapter().getCount());

		assertEquals("Live train status", status(screen, 4, 1));
		ListView rows = (ListView) screen.findViewById(R.id.list);
		// populateItems lays out the shadowed ListView's rows; the row count and the first row are
		// then read from its adapter.
		shadowOf(rows).populateItems();
		assertEquals(8, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("Station", text(first, R.id.tv1));
		assertEquals("Pune Jn (PUNE)", text(first, R.id.tv2));

		// Food is reached from the options menu rather than a button, and its URL ends with this
		// train's number.
		shadowOf(screen).clickMenuItem(R.id.food);
		Intent food = TestSupport.nextStarted(screen);
		assertEquals(UrlWebView.class.getName(), food.getComponent().getClassName());
		assertTrue(food.getStringExtra("URL").endsWith("train_no=11041"));
		assertTrue(food.getStringExtra("URL").startsWith("https://omitra.in/Services/FoodOnPnr.html?"));
	}

	@Test
	public void cancelledRunShowsTheStandInsErrorAndOfflineShowsToast() {
		LiveTrain screen = openFor("12760");
		// Station 0 on day 0 is a cancelled run of 12760 and gets the cancellation text, while day
		// 1 of the same train gets the normal status, so the outcome depends on the day picked.
		assertTrue(status(screen, 0, 0).startsWith("Train 12760 is cancelled on "));
		assertEquals("Live train status", status(screen, 0, 1));

		// goOffline clears the active network, so the click only raises the no-internet toast,
		// which is read straight after the click.
		TestSupport.goOffline();
		screen.findViewById(R.id.btnSts).performClick();
		assertEquals(screen.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
	}
}
