package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rescheduled trains, opened from More options: the list, and a tap's route dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReschTrainsTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsRescheduledTrainsAndTapOpensRouteDialog() throws Exception {
		TestSupport.startApi();
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LaunchActivity home = TestSupport.launch(main);
		home.findViewById(R.id.Button12).performClick();
		MoreOptions more = TestSupport.launch(TestSupport.nextStarted(home));
		more.findViewById(R.id.button3).performClick();
		ReschTrains screen = TestSupport.launch(TestSupport.nextStarted(more));
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);

		assertEquals("Rescheduled Trains", ((TextView) screen.findViewById(R.id.message)).getText().toString());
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
		assertTrue(text(row, R.id.valid).startsWith("Delayed by 2 hr 30 min"));

		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> dialog.findViewById(R.id.button2).getVisibility() == View.VISIBLE);
		int[] buttons = { R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		Class<?>[] screens = { ScheduleActivity.class, LiveTrain.class, AvailActivity.class, FareEnquiry.class };
		for (int i = 0; i < buttons.length; i++) {
			dialog.findViewById(buttons[i]).performClick();
			Intent next = TestSupport.nextStarted(screen);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("11041", next.getStringExtra("train_num"));
			assertEquals("11041", new JSONObject(next.getStringExtra("train_json")).getString("train_num"));
		}
	}
}
