/*
 * Seeds the PNR database with two rows that share one API reply, then walks from the home screen's
 * Button11 through Wallet to WalletPNR. Only the row saved with a last argument of 1 is listed in
 * the wallet. The row saved with 0 counts as a recent PNR and is still there after the wallet
 * ticket is deleted. On the ticket screen, the train number, class, passengers and statuses come
 * from the stored reply, while the date and station names come from the saved row.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Pair;
import android.widget.ListView;

import com.ayrail.status.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ticket wallet: Wallet from the home screen's Button11, then WalletPNR. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Launches the activity that the given screen last started, then waits because the list gets
	 * its adapter asynchronously.
	 */
	private static Wallet openWallet(android.app.Activity from) {
		Wallet wallet = TestSupport.launch(TestSupport.nextStarted(from));
		ListView list = (ListView) wallet.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return wallet;
	}

	@Test
	public void walletListsSavedTicketShowsItWithPassengersAndDeletesIt() {
		// There is no @BeforeClass here, so the API is started inside the test.
		TestSupport.startApi();
		Application app = RuntimeEnvironment.getApplication();
		// A ticket saved as PNRActivity's save button stores it (the stand-in's reply as its JSON), and a
		// recent PNR, which the wallet must not list.
		String reply = new ApiClient().request(app.getString(R.string.pnr), 2,
				Arrays.asList(new Pair<String, String>("pnr", "4521876390")));
		// The journey date is two days before today, in dd-MM-yyyy form. That same text is
		// expected on the ticket screen.
		String doj = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
		PnrDatabase db = new PnrDatabase(app);
		// The last argument decides where a row goes. 0 makes it a recent PNR and 1 a wallet
		// ticket, as the later counts show.
		db.savePnr("2345678901", doj, reply, "Dadar", "Surat", 0);
		db.savePnr("4521876390", doj, reply, "Mumbai CST", "Chennai Central", 1);

		LaunchActivity home = TestSupport.home();
		home.findViewById(R.id.Button11).performClick();
		Wallet wallet = openWallet(home);
		ListView list = (ListView) wallet.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		assertEquals("4521876390", text(list.getChildAt(0), R.id.pnr_num));

		shadowOf(list).performItemClick(0);
		// Tapping a ticket finishes the wallet before the ticket screen opens.
		assertTrue(wallet.isFinishing());
		WalletPNR ticket = TestSupport.launch(TestSupport.nextStarted(wallet));
		ListView passengers = (ListView) ticket.findViewById(R.id.list);
		TestSupport.waitFor(() -> passengers.getAdapter() != null);
		assertEquals("4521876390", text(ticket, R.id.pnr));
		assertEquals(doj, text(ticket, R.id.travel_date));
		// The train number 11041 is not passed to savePnr, so it must come from the stored reply.
		assertEquals("11041", text(ticket, R.id.textView1));
		assertEquals("Mumbai CST", text(ticket, R.id.textView3));
		assertEquals("Chennai Central", text(ticket, R.id.textView4));
		assertEquals("SL", text(ticket, R.id.textView6));
		assertEquals("Y", text(ticket, R.id.textView7));
		assertEquals(2, passengers.getAdapter().getCount());
		// Adapter items are maps. The second passenger's current_status is "CNF S4,33".
		assertEquals("CNF S4,33", ((java.util.Map<?, ?>) passengers.getAdapter().getItem(1)).get("current_status"));

		ticket.findViewById(R.id.button4).performClick();
		Intent schedule = TestSupport.nextStarted(ticket);
		assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals("11041", schedule.getStringExtra("train_num"));
		// The method extra is passed as the string "1", not as an int.
		assertEquals("1", schedule.getStringExtra("method"));

		// Deleting removes the wallet row and opens the wallet again. The recent row with the
		// other number is left untouched.
		ticket.findViewById(R.id.delBtn).performClick();
		assertEquals(0, db.countSaved("4521876390"));
		Wallet emptied = openWallet(ticket);
		assertEquals(0, ((ListView) emptied.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("After fetching a PNR status, Click save icon to store a PNR in wallet", text(emptied, R.id.textView2));
		assertEquals(1, db.countRecent("2345678901"));
	}
}
