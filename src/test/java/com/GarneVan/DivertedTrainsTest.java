/*
 * Opens the diverted-trains list from Button12, then button2, and checks its single row and the
 * route dialog a tap opens. It then replays a race in which the reply for a dismissed dialog
 * arrives while a new dialog waits for its own.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ayrail.status.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Diverted trains, opened from More options: the list, and a tap's route dialog. */
@RunWith(RobolectricTestRunner.class)
public class DivertedTrainsTest {

	@Test
	public void listsDivertedTrainsAndTapOpensRouteDialog() throws Exception {
		TestSupport.startApi();
		DivertedTrains screen = TestSupport.open(TestSupport.fromHome(R.id.Button12), R.id.button2);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);

		assertEquals("Diverted Trains", text(screen, R.id.message));
		assertEquals(View.GONE, screen.findViewById(R.id.msg).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("11027", text(row, R.id.train_num));
		assertEquals("Chennai Mail", text(row, R.id.train_name));
		assertEquals("CSTM-MAS", text(row, R.id.route));
		assertEquals("Mumbai CST", text(row, R.id.fscode));
		assertEquals("Chennai Central", text(row, R.id.tscode));
		// The one row runs tomorrow, so the expected date is today plus one day, in dd-MM-yyyy.
		assertEquals("Dated : " + LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
				text(row, R.id.runs));
		assertEquals("Diverted from Daund Jn (DD)", text(row, R.id.valid));

		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		// Clicks through the dialog's buttons for train 11027, and the intents are not checked
		// further here.
		TestSupport.chooseEach(ShadowDialog.getLatestDialog(), screen, "11027");
	}

	@Test
	public void routeOfADismissedDialogDoesNotShowTheNextOnesButtons() throws Exception {
		TestSupport.startApi();
		DivertedTrains screen = TestSupport.open(TestSupport.fromHome(R.id.Button12), R.id.button2);
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		List<Runnable> queued = new ArrayList<>();
		// AsyncTask work is queued here instead of run, so each task's background step runs only
		// when the test calls it.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		try {
			list.performItemClick(row, 0, 0);
			queued.get(0).run(); // its reply is in, not yet handed to the main thread
			// Dismisses the first dialog while its result still waits to be delivered.
			ShadowDialog.getLatestDialog().dismiss();
			list.performItemClick(row, 0, 0);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Delivers the first task's result now, while the second dialog is showing.
			shadowOf(Looper.getMainLooper()).idle();
			// The late result must not reveal the new dialog's buttons.
			assertEquals(View.GONE, dialog.findViewById(R.id.button2).getVisibility());
			queued.get(1).run();
			TestSupport.chooseEach(dialog, screen, "11027");
		} finally {
			// Puts back the default executor even on failure, so other tests run their tasks
			// normally.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}
}
