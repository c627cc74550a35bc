/*
 * Drives the availability screen opened from a trains-between result. openFromTrainsBetween
 * searches Mumbai CST to Chennai Central, taps a row and launches the started screen. get taps
 * btnSts and waits for it to become clickable again, and row flattens one list row into a string.
 * The tests check the preset spinners, per-date rows for one class, a past date and a reversed
 * station pair.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ayrail.status.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AvailActivityTest {

	@BeforeClass
	public static void api() {
		// Runs once per class, and no test here stops the API, so this one start serves them all.
		TestSupport.startApi();
	}

	/** Home Button4, Mumbai CST to Chennai Central, tap a train: its availability opens directly. */
	private static AvailActivity openFromTrainsBetween(int row) {
		TrainBwResult result = TestSupport.trainsBetween(TestSupport.fromHome(R.id.Button4), "Mumbai CST - CSTM",
				"Chennai Central - MAS");
		shadowOf((ListView) result.findViewById(R.id.list)).performItemClick(row);
		// The started intent may not be recorded at once, so wait for it before launching.
		TestSupport.waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
		return TestSupport.launch(TestSupport.nextStarted(result));
	}

	private static void get(AvailActivity screen) {
		screen.findViewById(R.id.btnSts).performClick();
		// btnSts counts as busy while it is not clickable, so its turning clickable again marks
		// the reply as handled.
		TestSupport.waitFor(() -> screen.findViewById(R.id.btnSts).isClickable());
	}

	/** Row i's four texts: date, class and stations and quota, availability, booking type. */
	private static String row(AvailActivity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// With no convertView, getView inflates a fresh row from the adapter's current data.
		LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
		String text = "";
		for (int c = 0; c < 4; c++)
			text += (c > 0 ? " | " : "") + ((TextView) row.getChildAt(c)).getText();
		return text;
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so an offset of -1 on the 1st gives the
		// last day of the month before.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
	}

	@Test
	public void trainsBetweenTapListsAvailabilityPerDateWithBookingType() {
		AvailActivity screen = openFromTrainsBetween(1);
		assertEquals("11027", text(screen, R.id.train_num));
		Spinner from = (Spinner) screen.findViewById(R.id.from_list), to = (Spinner) screen.findViewById(R.id.to_list);
		assertEquals("Mumbai CST (CSTM)", from.getSelectedItem().toString());
		assertEquals("Chennai Central (MAS)", to.getSelectedItem().toString());
		Spinner classes = (Spinner) screen.findViewById(R.id.class_list);
		assertEquals(4, classes.getCount());
		assertEquals(day(0), text(screen, R.id.date));

		// Index 3 of the four classes lists 1A, as the expected rows show.
		classes.setSelection(3);
		get(screen);
		assertEquals(6, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(day(0) + " | 1A CSTM-MAS GN | AVAILABLE 4 | BOOK TRAIN", row(screen, 0));
		assertEquals(day(3) + " | 1A CSTM-MAS GN | REGRET/WL 1 | BOOK FLIGHT", row(screen, 3));
	}

	@Test
	public void pickedPastDateShowsDepartedAndWrongOrderShowsServerError() {
		AvailActivity screen = openFromTrainsBetween(0);
		screen.findViewById(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work so the picked date reaches the date field before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day(-1), text(screen, R.id.date));
		get(screen);
		assertEquals(day(-1) + " | SL CSTM-MAS GN | TRAIN DEPARTED | BOOK FLIGHT", row(screen, 0));

		((Spinner) screen.findViewById(R.id.from_list)).setSelection(12);
		((Spinner) screen.findViewById(R.id.to_list)).setSelection(0);
		get(screen);
		// The from and to indices 12 and 0 set above put the stations against the train's
		// direction, as MAS to CSTM in the expected message shows.
		assertEquals("Train 11041 does not run from MAS to CSTM", text(screen, R.id.message));
	}
}
