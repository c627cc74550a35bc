/*
 * Tests the fare screen reached from the trains-between chooser dialog. openFromChooser searches
 * Pune to Guntakal and taps the first train, then the dialog's button5. get presses btnSts and
 * returns the message once the button is clickable again, and rows flattens the fare list. The
 * cases cover per-class totals, one class and quota's breakup, a reversed station pair, offline
 * use and a lost reply.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ayrail.status.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import railapi.RailApiServer;

@RunWith(RobolectricTestRunner.class)
public class FareEnquiryTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	/** Home Button5, Pune to Guntakal, tap the first train (11041), the dialog's fare button. */
	private static FareEnquiry openFromChooser() {
		TrainBwResult result = TestSupport.trainsBetween(TestSupport.fromHome(R.id.Button5), "Pune Jn - PUNE",
				"Guntakal Jn - GTL");
		shadowOf((ListView) result.findViewById(R.id.list)).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// button5 can be hidden when the dialog opens, so the click waits until it is visible.
		TestSupport.waitFor(() -> dialog.findViewById(R.id.button5).getVisibility() == View.VISIBLE);
		dialog.findViewById(R.id.button5).performClick();
		return TestSupport.launch(TestSupport.nextStarted(result));
	}

	private static String get(FareEnquiry screen) {
		screen.findViewById(R.id.btnSts).performClick();
		TestSupport.waitFor(() -> screen.findViewById(R.id.btnSts).isClickable());
		return text(screen, R.id.message);
	}

	/** The fare rows as "name=value, ...". */
	private static String rows(FareEnquiry screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		String text = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row gives tv1 as the name and tv3 as the value, e.g. "Total (SL)=354".
			text += (i > 0 ? ", " : "") + ((TextView) row.findViewById(R.id.tv1)).getText() + "="
					+ ((TextView) row.findViewById(R.id.tv3)).getText();
		}
		return text;
	}

	@Test
	public void getListsFareBreakupAndAllClassesListsATotalPerClass() {
		FareEnquiry screen = openFromChooser();
		assertEquals("11041", text(screen, R.id.train_num));

		assertEquals("Fare Breakup", get(screen));
		// With the default selections the list holds one total per class instead of a breakup.
		assertEquals("Total (SL)=354, Total (3A)=920, Total (2A)=1325", rows(screen));

		((Spinner) screen.findViewById(R.id.class_list)).setSelection(1);
		((Spinner) screen.findViewById(R.id.quota_list)).setSelection(1);
		assertEquals("Fare Breakup", get(screen));
		// Class index 1 with quota index 1 adds a Tatkal charge: 334 + 20 + 100 = 454.
		assertEquals("Base Fare=334, Reservation Charge=20, Tatkal Charge=100, Total=454", rows(screen));
	}

	@Test
	public void wrongOrderShowsServerErrorAndOfflineShowsToast() {
		FareEnquiry screen = openFromChooser();
		((Spinner) screen.findViewById(R.id.from_list)).setSelection(9);
		((Spinner) screen.findViewById(R.id.to_list)).setSelection(4);
		// From index 9 and to index 4 reverse the route, so the server's message comes back in
		// place of fares.
		assertEquals("Train 11041 does not run from GTL to PUNE", get(screen));

		TestSupport.goOffline();
		// A plain click here, not get, since only the toast is checked.
		screen.findViewById(R.id.btnSts).performClick();
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noReplyAfterAFareShowsTheErrorNotTheEarlierBreakup() {
		FareEnquiry screen = openFromChooser();
		assertEquals("Fare Breakup", get(screen));
		// When the request gets no reply, the error must replace the earlier breakup text.
		RailApiServer.start(8642).stop();
		try {
			assertEquals("Something went wrong..Please check your internet or try again later", get(screen));
		} finally {
			// Restarts the API whatever happens, since the class starts it only once, in api().
			TestSupport.startApi();
		}
	}
}
