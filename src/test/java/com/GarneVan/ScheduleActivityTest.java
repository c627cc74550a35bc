/*
 * Tests ScheduleActivity's two ways of getting a route: from the train_json that a search result
 * passes, or, with method "1", by fetching the route for a train number. waitForList waits until
 * the progress bar hides and the list adapter is set, then lays out the rows. The last test stops
 * the server before the fetch and restarts it in finally, because the class's other tests share
 * it.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ayrail.status.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import railapi.RailApiServer;

/** A train's schedule, parsed from the search's JSON or fetched by number. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	private static ListView waitForList(ScheduleActivity screen) {
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// Both conditions are needed: the bar hides when the request ends, and the adapter is set
		// even for an empty route, as the 99999 case shows.
		TestSupport.waitFor(() -> screen.findViewById(R.id.progressBar1).getVisibility() == View.GONE
				&& list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void scheduleFromTrainSearchListsStopsAndOpensLiveStatus() {
		// Button6's search for "Bengaluru" gives one train, and the intent it starts carries that
		// train's train_json.
		Intent open = TestSupport.tapOnlyTrain(TestSupport.fromHome(R.id.Button6), "Bengaluru");

		ScheduleActivity screen = TestSupport.launch(open);
		ListView list = waitForList(screen);
		assertEquals("11301", text(screen, R.id.train_num));
		assertEquals("Mumbai Bengaluru Express", text(screen, R.id.train_name));
		assertEquals(11, list.getAdapter().getCount());
		View last = list.getAdapter().getView(10, null, list);
		assertEquals("Bengaluru City (SBC)", text(last, R.id.stn_name));
		assertEquals("2", text(last, R.id.duration));
		assertEquals("CSTM", text(last, R.id.origin));
		// Row 10 of 11 is the last stop, so its departure column reads Destination; four fields
		// are joined so that one assertion covers them.
		assertEquals("04:30 Destination 1100", text(last, R.id.arr_time) + " " + text(last, R.id.dep_time) + " " + text(last, R.id.distance));

		screen.findViewById(R.id.liveBtn).performClick();
		Intent live = TestSupport.nextStarted(screen);
		assertEquals(LiveTrain.class.getName(), live.getComponent().getClassName());
		assertEquals("11301", live.getStringExtra("train_num"));
		// The live screen receives the same JSON string the schedule was opened with.
		assertEquals(open.getStringExtra("train_json"), live.getStringExtra("train_json"));
	}

	@Test
	public void methodOneFetchesTheRouteOrShowsTheCodesMessage() {
		Intent byNumber = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class);
		byNumber.putExtra("method", "1");
		byNumber.putExtra("train_num", "12760");
		ScheduleActivity found = TestSupport.launch(byNumber);
		assertEquals(7, waitForList(found).getAdapter().getCount());
		assertEquals("Hyderabad Chennai Express", text(found, R.id.train_name));

		// The same intent is reused with a new number; launch builds a new activity each time.
		byNumber.putExtra("train_num", "99999");
		ScheduleActivity unknown = TestSupport.launch(byNumber);
		assertEquals(0, waitForList(unknown).getAdapter().getCount());
		assertEquals("Invalid train number.", text(unknown, R.id.train_num));

		byNumber.putExtra("train_num", "123");
		ScheduleActivity shortNumber = TestSupport.launch(byNumber);
		waitForList(shortNumber);
		// A number shorter than five digits gets a format message in train_num, and the list
		// adapter is still set, since waitForList returned.
		assertEquals("Train number must have 5 digits", text(shortNumber, R.id.train_num));
	}

	@Test
	public void methodOneWithNoReplyShowsTheErrorNotAnEmptySchedule() {
		Intent byNumber = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class);
		byNumber.putExtra("method", "1");
		byNumber.putExtra("train_num", "12760");
		// start(8642).stop() stops the server on the test port, so the fetch gets no reply; the
		// screen then shows the error and hides liveBtn.
		RailApiServer.start(8642).stop();
		try {
			ScheduleActivity screen = TestSupport.launch(byNumber);
			TestSupport.waitFor(() -> screen.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
			assertEquals("Something went wrong..Check internet and try again", text(screen, R.id.train_name));
			assertEquals(View.GONE, screen.findViewById(R.id.liveBtn).getVisibility());
		} finally {
			// Restarting in finally means later tests find the server running even when an
			// assertion above fails.
			TestSupport.startApi();
		}
	}
}
