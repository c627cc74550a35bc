/*
 * Exercises the PNR status screen: checking a number, the ticket view that check fills, the recent
 * and saved tables kept by PnrDatabase, and the buttons that leave the screen. Every test opens
 * the screen afresh from the home screen's Button8. It then waits for the recent list's adapter,
 * which is set only once the stored PNRs have been read. A check types into editText1 with focus
 * and presses button1; the ticket has arrived once the passenger list has an adapter. Robolectric
 * gives each test a fresh application, so the counts of 1 and the "No Recent PNRs" message hold
 * within each test.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ayrail.status.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** PNR status, opened from the home screen's Button8. */
@RunWith(RobolectricTestRunner.class)
public class PNRActivityTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	/** Home screen, Button8: the PNR screen as LaunchActivity starts it, its recent list loaded. */
	private static PNRActivity openPnrScreen() {
		PNRActivity pnr = TestSupport.fromHome(R.id.Button8);
		ListView recent = (ListView) pnr.findViewById(R.id.list1);
		// The screen is returned only after the recent list's adapter is set, so callers can read
		// or tap its rows straight away.
		TestSupport.waitFor(() -> recent.getAdapter() != null);
		return pnr;
	}

	/** Types the PNR into the field (focusing it, as typing does) and presses the check button. */
	private static void check(PNRActivity pnr, String number) {
		// type focuses the field, as a user would, before button1 is pressed.
		TestSupport.type(pnr, R.id.editText1, number);
		pnr.findViewById(R.id.button1).performClick();
	}

	private static void waitForTicket(PNRActivity pnr) {
		ListView passengers = (ListView) pnr.findViewById(R.id.list);
		// The passenger list gets its adapter only when a ticket is shown, so its presence means
		// the reply was parsed.
		TestSupport.waitFor(() -> passengers.getAdapter() != null);
	}

	@Test
	public void checkShowsTicketStoresItAndSavesToWalletOrdersFoodAndOpensSchedule() {
		PNRActivity pnr = openPnrScreen();
		assertEquals("No Recent PNRs", text(pnr, R.id.message));
		check(pnr, "6543210987");
		waitForTicket(pnr);

		assertEquals(View.VISIBLE, pnr.findViewById(R.id.display).getVisibility());
		assertEquals("6543210987", text(pnr, R.id.pnr));
		// The travel date is three days from today in dd-MM-yyyy, so the expected value is
		// computed here rather than fixed.
		assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
				text(pnr, R.id.travel_date));
		assertEquals("11027", text(pnr, R.id.textView1));
		assertEquals("Chennai Mail", text(pnr, R.id.from_stn));
		assertEquals("Mumbai CST", text(pnr, R.id.textView3));
		assertEquals("Chennai Central", text(pnr, R.id.textView4));
		assertEquals("1A", text(pnr, R.id.textView6));
		assertEquals("N", text(pnr, R.id.textView7));
		ListView passengers = (ListView) pnr.findViewById(R.id.list);
		assertEquals(4, passengers.getAdapter().getCount());
		View row = passengers.getAdapter().getView(3, null, passengers);
		assertEquals("Passenger 4", text(row, R.id.passenger));
		assertEquals("CNF H1,4", text(row, R.id.current_status));

		// A new PnrDatabase on the same context reads what the screen stored: the check on its own
		// added one recent row.
		PnrDatabase db = new PnrDatabase(pnr);
		assertEquals(1, db.countRecent("6543210987"));
		// Saving adds the PNR to the saved table and hides the save button.
		pnr.findViewById(R.id.saveBtn).performClick();
		assertEquals(1, db.countSaved("6543210987"));
		assertEquals(View.GONE, pnr.findViewById(R.id.saveBtn).getVisibility());

		pnr.findViewById(R.id.food).performClick();
		Intent food = TestSupport.nextStarted(pnr);
		assertEquals(UrlWebView.class.getName(), food.getComponent().getClassName());
		assertTrue(food.getStringExtra("URL").endsWith("pnr=6543210987"));
		assertTrue(food.getStringExtra("URL").startsWith("https://omitra.in/Services/FoodOnPnr.html?"));

		// button4 opens the schedule by train number, with method "1" and train_num 11027.
		pnr.findViewById(R.id.button4).performClick();
		Intent schedule = TestSupport.nextStarted(pnr);
		assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals("11027", schedule.getStringExtra("train_num"));
		assertEquals("1", schedule.getStringExtra("method"));

		// Next visit: the PNR is listed as recent.
		PNRActivity again = openPnrScreen();
		// Opening the screen again reloads the recent list from the database; its one row is a map
		// with the number under the key "pnr".
		ListView recent = (ListView) again.findViewById(R.id.list1);
		assertEquals(1, recent.getAdapter().getCount());
		assertEquals("6543210987", ((java.util.Map<?, ?>) recent.getAdapter().getItem(0)).get("pnr"));
	}

	@Test
	public void recentRowRechecksWithoutStoringTwiceAndLongPressDeletesOnlyTheRecentRow() {
		PnrDatabase db = new PnrDatabase(RuntimeEnvironment.getApplication());
		PNRActivity first = openPnrScreen();
		check(first, "8765432109");
		waitForTicket(first);
		// Saving on the first visit means the recheck below is of a PNR that is already saved.
		first.findViewById(R.id.saveBtn).performClick();

		PNRActivity pnr = openPnrScreen();
		ListView recent = (ListView) pnr.findViewById(R.id.list1);
		shadowOf(recent).populateItems();
		// Tapping the recent row runs the check again for that PNR; the recent count staying at 1
		// shows the row is not stored a second time.
		shadowOf(recent).performItemClick(0);
		waitForTicket(pnr);
		assertEquals("11301", text(pnr, R.id.textView1));
		assertEquals("RAC 3", ((java.util.Map<?, ?>) ((ListView) pnr.findViewById(R.id.list)).getAdapter().getItem(0))
				.get("current_status"));
		assertEquals(1, db.countRecent("8765432109"));
		// Already in the wallet: neither the save nor the food button is offered.
		assertEquals(View.INVISIBLE, pnr.findViewById(R.id.saveBtn).getVisibility());
		assertEquals(View.INVISIBLE, pnr.findViewById(R.id.food).getVisibility());

		PNRActivity third = openPnrScreen();
		ListView list = (ListView) third.findViewById(R.id.list1);
		shadowOf(list).populateItems();
		// The long-press listener is called directly for row 0. It removes the recent row but
		// keeps the saved copy, empties the list and brings back the empty message.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(0, db.countRecent("8765432109"));
		assertEquals(1, db.countSaved("8765432109"));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("No Recent PNRs", text(third, R.id.message));
	}

	@Test
	public void recentRowThenScheduleOrCheckWithNoFieldFocused() {
		PNRActivity first = openPnrScreen();
		check(first, "6543210987");
		waitForTicket(first);

		PNRActivity pnr = openPnrScreen();
		ListView recent = (ListView) pnr.findViewById(R.id.list1);
		shadowOf(recent).populateItems();
		// type is never called on this screen, so no field is focused when button4 and button1 are
		// pressed below.
		shadowOf(recent).performItemClick(0);
		waitForTicket(pnr);
		pnr.findViewById(R.id.button4).performClick();
		assertEquals("11027", TestSupport.nextStarted(pnr).getStringExtra("train_num"));
		pnr.findViewById(R.id.button1).performClick();
		// Pressing button1 without typing checks the tapped row's PNR again, which stays shown.
		TestSupport.waitFor(() -> pnr.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertEquals("6543210987", text(pnr, R.id.pnr));
	}

	@Test
	public void unknownPnrShowsServerErrorAndOfflineShowsToast() {
		PNRActivity pnr = openPnrScreen();
		check(pnr, "1111111111");
		TextView msg = (TextView) pnr.findViewById(R.id.msg_content);
		// The empty message view is visible from the start: wait for its text too.
		TestSupport.waitFor(() -> msg.getVisibility() == View.VISIBLE && msg.getText().length() > 0);
		// An unknown PNR shows the server's message, keeps the ticket hidden and stores no recent
		// row.
		assertEquals("PNR 1111111111 not found: flushed PNR or not yet generated", msg.getText().toString());
		assertEquals(View.GONE, pnr.findViewById(R.id.display).getVisibility());
		assertEquals(0, new PnrDatabase(pnr).countRecent("1111111111"));

		TestSupport.goOffline();
		// Offline, the check raises the toast at once, with no wait needed before reading it.
		check(pnr, "6543210987");
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
	}
}
