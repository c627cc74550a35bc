/*
 * Tests the live-station screen. A picked station lists its trains with times and delay. A tap
 * fetches the route and fills a dialog whose buttons hand on the train's JSON, and the stored
 * station comes back on rec1. recall stores a station under liveStn/stnkey, builds the screen with
 * the field focused and taps rec1. The other tests use it for unknown, padded and offline cases,
 * for a tap with no focused view, and for a route reply that arrives after its dialog was
 * dismissed.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.pick;
import static com.GarneVan.TestSupport.row;
import static com.GarneVan.TestSupport.text;
import static com.GarneVan.TestSupport.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.ayrail.status.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import railapi.RailApiServer;

/** Live station, from the home screen's Button2. */
@RunWith(RobolectricTestRunner.class)
public class LiveStationTest {

	@BeforeClass
	public static void api() {
		// Started once per class, so tests that stop the server start it again in finally.
		TestSupport.startApi();
	}

	@Test
	public void pickedStationListsTrainsIsRecalledAndTapOpensTheRouteDialog() throws Exception {
		LaunchActivity home = TestSupport.home();
		home.findViewById(R.id.Button2).performClick();
		Intent intent = TestSupport.nextStarted(home);
		LiveStation screen = TestSupport.launch(intent);
		// No station is stored yet, so the recent button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.rec1).getVisibility());
		pick(screen, "Pune");
		ListView list = waitForList(screen);
		assertEquals(screen.getString(R.string.LSS), text(screen, R.id.message));
		View row = row(list, "11041");
		assertEquals("Mumbai Chennai Express", text(row, R.id.train_name));
		assertEquals("CSTM-MAS", text(row, R.id.route));
		assertEquals("17:35", text(row, R.id.sch_arr_time));
		assertEquals("17:55", text(row, R.id.exp_arr_time));
		assertEquals("18:00", text(row, R.id.exp_dep_time));
		assertEquals("20 min late", text(row, R.id.delay_dep_time));

		// Tap: the route is fetched, then the dialog's four buttons hand it on.
		list.performItemClick(row, list.getPositionForView(row), 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each intent the dialog's buttons start carries the train JSON with its name.
		for (Intent next : TestSupport.chooseEach(dialog, screen, "11041"))
			assertTrue(next.getStringExtra("train_json").contains("\"train_name\":\"Mumbai Chennai Express\""));
		assertEquals("11041", ((TextView) dialog.findViewById(R.id.train_num)).getText().toString());

		// Next visit: the recent-station button repeats the search; clear empties the field.
		LiveStation again = TestSupport.launch(intent);
		TextView rec1 = (TextView) again.findViewById(R.id.rec1);
		assertEquals("Pune Jn - PUNE", rec1.getText().toString());
		AutoCompleteTextView actv2 = (AutoCompleteTextView) again.findViewById(R.id.actv);
		// Gives the screen a focused view, as a real tap on the field would, before rec1 is used.
		shadowOf(again).setCurrentFocus(actv2);
		rec1.performClick();
		ListView list2 = waitForList(again);
		assertEquals("17:35", text(row(list2, "11041"), R.id.sch_arr_time));
		// The recent-station row hides once its search has run.
		assertEquals(View.GONE, again.findViewById(R.id.recent).getVisibility());
		((ViewGroup) actv2.getParent()).getChildAt(1).performClick();
		// The field's sibling at index 1, tapped just above, empties the text.
		assertEquals("", actv2.getText().toString());

		shadowOf(again).clickMenuItem(R.id.menu_help);
		// The help dialog is a new one, not the route dialog from before.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(again.getString(R.string.msg_help_stn),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void recalledStationRulesAndOfflineTap() {
		// A stored station the server doesn't know: its error text, the recent button stays.
		LiveStation screen = recall("Nowhere - XYZ");
		// The code in the message is the part after the hyphen of the stored text.
		TestSupport.waitFor(() -> "Invalid station code XYZ".equals(text(screen, R.id.message)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.recent).getVisibility());

		// Text without a hyphen is sent as the code, trimmed: PUNE, where 11301 arrives at 11:40.
		LiveStation bare = recall(" PUNE ");
		ListView list = waitForList(bare);
		assertEquals("11:40", text(row(list, "11301"), R.id.sch_arr_time));

		// Offline, a tapped train opens no dialog but says so.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.goOffline();
		View row = row(list, "11301");
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals(bare.getString(R.string.err_unexpected), ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void recentButtonWorksWithNoFocusAndShowsTheErrorWhenNoReplyComes() {
		// A tap drops the field's focus, so the next tap finds no focused view.
		RuntimeEnvironment.getApplication().getSharedPreferences("liveStn", 0).edit()
				.putString("stnkey", "Nowhere - XYZ").commit();
		LiveStation screen = Robolectric.buildActivity(LiveStation.class).setup().get();
		for (int i = 0; i < 2; i++) {
			screen.findViewById(R.id.rec1).performClick();
			TestSupport.waitFor(() -> "Invalid station code XYZ".equals(text(screen, R.id.message)));
		}

		// No reply after that error: the generic error, not the stale one.
		RailApiServer.start(8642).stop();
		try {
			screen.findViewById(R.id.rec1).performClick();
			TestSupport.waitFor(() -> screen.getString(R.string.err_unexpected).equals(text(screen, R.id.message)));
		} finally {
			// Restarts the API even on failure, since api() ran only once for the class.
			TestSupport.startApi();
		}
	}

	@Test
	public void routeOfADismissedDialogNeitherShowsNorFillsTheNextOne() throws Exception {
		LiveStation screen = recall("Pune Jn - PUNE");
		ListView list = waitForList(screen);
		List<Runnable> queued = new ArrayList<>();
		// Tasks are queued instead of run, so the test decides when each route request completes.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		try {
			View first = row(list, "11041");
			list.performItemClick(first, list.getPositionForView(first), 0);
			queued.get(0).run(); // its reply is in, not yet handed to the main thread
			// The first dialog is dismissed while its route result is still undelivered.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			View second = row(list, "12163");
			list.performItemClick(second, list.getPositionForView(second), 0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Delivers the first route result while the second dialog waits for its own.
			shadowOf(Looper.getMainLooper()).idle();
			// The late result must not show the new dialog's buttons.
			assertEquals(View.GONE, dialog.findViewById(R.id.button2).getVisibility());
			queued.get(1).run();
			// The buttons act for 12163 only after the second task runs, so the late reply did not
			// fill the dialog.
			TestSupport.chooseEach(dialog, screen, "12163");
		} finally {
			// Puts back the default executor even if an assertion fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	/** Opens the screen with a stored recent station and taps the recent-station button. */
	private static LiveStation recall(String stored) {
		RuntimeEnvironment.getApplication().getSharedPreferences("liveStn", 0).edit().putString("stnkey", stored)
				.commit();
		LiveStation screen = Robolectric.buildActivity(LiveStation.class).setup().get();
		// Focuses the field first, since the path with no focused view is tested on its own.
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.actv));
		screen.findViewById(R.id.rec1).performClick();
		// Returns right after the tap, and callers wait for the message or the list.
		return screen;
	}
}
