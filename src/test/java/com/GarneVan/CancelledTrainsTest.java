/*
 * Opens the cancelled-trains list from the home screen's Button12, then button1, and waits for its
 * adapter. It checks each row's fields, the route dialog a tap opens and the intents its buttons
 * start. Two more tests cover a tap while offline and a list request that gets no reply.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ayrail.status.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import railapi.RailApiServer;

/** Cancelled trains, opened from More options: the list, and a tap's route dialog. */
@RunWith(RobolectricTestRunner.class)
public class CancelledTrainsTest {

	private static CancelledTrains open() {
		// Each test comes through open, so the API is started per test here, not once per class.
		TestSupport.startApi();
		final CancelledTrains screen = TestSupport.open(TestSupport.fromHome(R.id.Button12), R.id.button1);
		// Waits for the adapter so the row reads below never meet a null one.
		TestSupport.waitFor(() -> ((ListView) screen.findViewById(R.id.list)).getAdapter() != null);
		return screen;
	}

	@Test
	public void listsCancelledTrainsAndTapOpensRouteDialog() throws Exception {
		CancelledTrains screen = open();
		assertEquals("Fully Cancelled Trains", text(screen, R.id.message));
		assertEquals(View.GONE, screen.findViewById(R.id.msg).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		DateTimeFormatter dmy = DateTimeFormatter.ofPattern("dd-MM-yyyy");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("12760", text(row, R.id.train_num));
		assertEquals("Hyderabad Chennai Express", text(row, R.id.train_name));
		assertEquals("HYB-MAS", text(row, R.id.route));
		assertEquals("Hyderabad Deccan", text(row, R.id.fscode));
		assertEquals("Chennai Central", text(row, R.id.tscode));
		// Row dates are relative to the day of the run: today for 12760, and today plus two days
		// for 11301, both in dd-MM-yyyy.
		assertEquals("Dated : " + LocalDate.now().format(dmy), text(row, R.id.runs));
		assertEquals("Fully Cancelled", text(row, R.id.valid));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("11301", text(second, R.id.train_num));
		assertEquals("Dated : " + LocalDate.now().plusDays(2).format(dmy), text(second, R.id.runs));

		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("12760", ((TextView) dialog.findViewById(R.id.train_num)).getText().toString());
		// Every intent the dialog's buttons start must carry route JSON whose first stop is HYB,
		// the origin shown in the row.
		for (Intent next : TestSupport.chooseEach(dialog, screen, "12760"))
			assertEquals("HYB", new JSONObject(next.getStringExtra("train_json")).getJSONArray("route").getJSONObject(0)
					.getString("stn_code"));
	}

	@Test
	public void offlineTapOnlyToasts() {
		CancelledTrains screen = open();
		ListView list = (ListView) screen.findViewById(R.id.list);
		TestSupport.goOffline();
		// Clears the recorded dialogs so the null check below sees only what the offline tap
		// showed.
		ShadowDialog.reset();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noReplyShowsTheErrorNotAnEmptyList() {
		// Starts a server on 8642 and stops it at once, which leaves the screen's request without
		// a reply.
		RailApiServer.start(8642).stop();
		try {
			CancelledTrains screen = Robolectric.buildActivity(CancelledTrains.class).setup().get();
			TestSupport.waitFor(() -> "Something went wrong".equals(text(screen, R.id.message)));
			assertEquals(View.GONE, screen.findViewById(R.id.msg).getVisibility());
		} finally {
			// The finally block starts the API again even if the wait or an assertion throws.
			TestSupport.startApi();
		}
	}
}
