/*
 * Checks the rescheduled-trains list, reached from the home screen's Button12 and then More
 * options' button3, against RailApiServer's reply for train 11041. It waits for the list adapter
 * and checks the fields of the one row, whose dates are today's in dd-MM-yyyy. It then taps that
 * row and hands the dialog it shows to chooseEach, which checks the screen each route button
 * opens.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ayrail.status.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Rescheduled trains, opened from More options: the list, and a tap's route dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReschTrainsTest {

	@Test
	public void listsRescheduledTrainsAndTapOpensRouteDialog() throws Exception {
		TestSupport.startApi();
		ReschTrains screen = TestSupport.open(TestSupport.fromHome(R.id.Button12), R.id.button3);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);

		assertEquals("Rescheduled Trains", text(screen, R.id.message));
		// The msg view stays GONE when there are rows to show.
		assertEquals(View.GONE, screen.findViewById(R.id.msg).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
		assertEquals("11041", text(row, R.id.train_num));
		assertEquals("Mumbai Chennai Express", text(row, R.id.train_name));
		assertEquals("CSTM-MAS", text(row, R.id.route));
		assertEquals("Mumbai CST", text(row, R.id.fscode));
		assertEquals("Chennai Central", text(row, R.id.tscode));
		assertEquals("Dated : " + today, text(row, R.id.runs));
		// Scheduled start, then the new departure: 14:00 plus 150 minutes.
		assertEquals(today, text(row, R.id.fstime));
		assertEquals(today + " 16:30", text(row, R.id.tstime));
		// A delay of 150 minutes reads as 2 hr 30 min, which matches the move from 14:00 to 16:30.
		assertTrue(text(row, R.id.valid).startsWith("Delayed by 2 hr 30 min"));

		// The click passes the row view, its position and the adapter's id; the dialog it opens is
		// the latest one shown.
		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		TestSupport.chooseEach(ShadowDialog.getLatestDialog(), screen, "11041");
	}
}
