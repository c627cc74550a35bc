package com.GarneVan;

import static org.junit.Assert.assertEquals;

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

/** Diverted trains, opened from More options: the list, and a tap's route dialog. */
@RunWith(RobolectricTestRunner.class)
public class DivertedTrainsTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsDivertedTrainsAndTapOpensRouteDialog() throws Exception {
		TestSupport.startApi();
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LaunchActivity home = TestSupport.launch(main);
		home.findViewById(R.id.Button12).performClick();
		MoreOptions more = TestSupport.launch(TestSupport.nextStarted(home));
		more.findViewById(R.id.button2).performClick();
		DivertedTrains screen = TestSupport.launch(TestSupport.nextStarted(more));
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);

		assertEquals("Diverted Trains", ((TextView) screen.findViewById(R.id.message)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.msg).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("11027", text(row, R.id.train_num));
		assertEquals("Chennai Mail", text(row, R.id.train_name));
		assertEquals("CSTM-MAS", text(row, R.id.route));
		assertEquals("Mumbai CST", text(row, R.id.fscode));
		assertEquals("Chennai Central", text(row, R.id.tscode));
		assertEquals("Dated : " + LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
				text(row, R.id.runs));
		assertEquals("Diverted from Daund Jn (DD)", text(row, R.id.valid));

		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> dialog.findViewById(R.id.button2).getVisibility() == View.VISIBLE);
		int[] buttons = { R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		Class<?>[] screens = { ScheduleActivity.class, LiveTrain.class, AvailActivity.class, FareEnquiry.class };
		for (int i = 0; i < buttons.length; i++) {
			dialog.findViewById(buttons[i]).performClick();
			Intent next = TestSupport.nextStarted(screen);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("11027", next.getStringExtra("train_num"));
			assertEquals("11027", new JSONObject(next.getStringExtra("train_json")).getString("train_num"));
		}
	}
}
