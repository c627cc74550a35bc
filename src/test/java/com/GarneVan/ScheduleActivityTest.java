package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ayrail.status.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: a train's schedule, parsed from the search's JSON or fetched by number. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	private static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView waitForList(ScheduleActivity screen) {
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TestSupport.waitFor(() -> screen.findViewById(R.id.progressBar1).getVisibility() == View.GONE
				&& list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void scheduleFromTrainSearchListsStopsAndOpensLiveStatus() {
		LaunchActivity home = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
		home.findViewById(R.id.Button6).performClick();
		TrainSearch search = TestSupport.launch(TestSupport.nextStarted(home));
		EditText field = (EditText) search.findViewById(R.id.editText1);
		field.requestFocus();
		shadowOf(search).setCurrentFocus(field);
		field.setText("Bengaluru");
		search.findViewById(R.id.button1).performClick();
		final ListView trains = (ListView) search.findViewById(R.id.list);
		TestSupport.waitFor(() -> trains.getAdapter() != null && trains.getAdapter().getCount() == 1);
		shadowOf(trains).populateItems();
		trains.performItemClick(trains.getAdapter().getView(0, null, trains), 0, 0);
		Intent open = TestSupport.nextStarted(search);

		ScheduleActivity screen = TestSupport.launch(open);
		ListView list = waitForList(screen);
		assertEquals("11301", cell(screen.getWindow().getDecorView(), R.id.train_num));
		assertEquals("Mumbai Bengaluru Express", cell(screen.getWindow().getDecorView(), R.id.train_name));
		assertEquals(11, list.getAdapter().getCount());
		View last = list.getAdapter().getView(10, null, list);
		assertEquals("Bengaluru City (SBC)", cell(last, R.id.stn_name));
		assertEquals("2", cell(last, R.id.duration));
		assertEquals("CSTM", cell(last, R.id.origin));
		assertEquals("04:30 Destination 1100", cell(last, R.id.arr_time) + " " + cell(last, R.id.dep_time) + " " + cell(last, R.id.distance));

		screen.findViewById(R.id.liveBtn).performClick();
		Intent live = TestSupport.nextStarted(screen);
		assertEquals(LiveTrain.class.getName(), live.getComponent().getClassName());
		assertEquals("11301", live.getStringExtra("train_num"));
		assertEquals(open.getStringExtra("train_json"), live.getStringExtra("train_json"));
	}

	@Test
	public void methodOneFetchesTheRouteOrShowsTheCodesMessage() {
		Intent byNumber = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class);
		byNumber.putExtra("method", "1");
		byNumber.putExtra("train_num", "12760");
		ScheduleActivity found = TestSupport.launch(byNumber);
		assertEquals(7, waitForList(found).getAdapter().getCount());
		assertEquals("Hyderabad Chennai Express", ((TextView) found.findViewById(R.id.train_name)).getText().toString());

		byNumber.putExtra("train_num", "99999");
		ScheduleActivity unknown = TestSupport.launch(byNumber);
		assertEquals(0, waitForList(unknown).getAdapter().getCount());
		assertEquals("Invalid train number.", ((TextView) unknown.findViewById(R.id.train_num)).getText().toString());

		byNumber.putExtra("train_num", "123");
		ScheduleActivity shortNumber = TestSupport.launch(byNumber);
		waitForList(shortNumber);
		assertEquals("Train number must have 5 digits", ((TextView) shortNumber.findViewById(R.id.train_num)).getText().toString());
	}
}
