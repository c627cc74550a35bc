package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ayrail.status.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: train search from the home screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	/** Starts TrainSearch from the home screen's button, as the app does. */
	private static TrainSearch open(int button) {
		LaunchActivity home = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
		home.findViewById(button).performClick();
		return TestSupport.launch(TestSupport.nextStarted(home));
	}

	/** Types the text, taps Search and waits for the message under the field. */
	private static String search(TrainSearch screen, String text) {
		EditText field = (EditText) screen.findViewById(R.id.editText1);
		field.requestFocus();
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
		final TextView message = (TextView) screen.findViewById(R.id.message);
		message.setText("");
		screen.findViewById(R.id.button1).performClick();
		TestSupport.waitFor(() -> message.getVisibility() == View.VISIBLE && message.getText().length() > 0);
		return message.getText().toString();
	}

	private static View row(ListView list, int pos) {
		shadowOf(list).populateItems();
		return list.getAdapter().getView(pos, null, list);
	}

	@Test
	public void searchTapOpensLiveStatusAndKeepsRecentTrain() throws Exception {
		TrainSearch screen = open(R.id.Button1);
		assertEquals("Select a train", search(screen, "11041"));
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("Mumbai Chennai Express", ((TextView) first.findViewById(R.id.train_name)).getText().toString());
		list.performItemClick(first, 0, 0);

		Intent live = TestSupport.nextStarted(screen);
		assertEquals(LiveTrain.class.getName(), live.getComponent().getClassName());
		assertEquals("11041", live.getStringExtra("train_num"));
		assertEquals("11041", new JSONObject(live.getStringExtra("train_json")).getString("train_num"));
		Context app = screen.getApplicationContext();
		SharedPreferences lts = app.getSharedPreferences("LTSData", Context.MODE_PRIVATE);
		assertEquals(25, lts.getInt("LatestVersionCode", 0));
		assertTrue(lts.getString("LatestVersionFeatures", "").startsWith("Faster PNR status"));

		// Next visit: the recent list shows it; a long press deletes it.
		TrainSearch again = open(R.id.Button1);
		final ListView recent = (ListView) again.findViewById(R.id.list1);
		TestSupport.waitFor(() -> recent.getAdapter() != null);
		assertEquals(1, recent.getAdapter().getCount());
		View saved = row(recent, 0);
		assertEquals("11041", ((TextView) saved.findViewById(R.id.train_num)).getText().toString());
		recent.performItemClick(saved, 0, 0);
		assertEquals(live.getStringExtra("train_json"), TestSupport.nextStarted(again).getStringExtra("train_json"));
		recent.getOnItemLongClickListener().onItemLongClick(recent, saved, 0, 0);
		assertEquals(0, recent.getAdapter().getCount());
		assertEquals("No recent trains", ((TextView) again.findViewById(R.id.msg)).getText().toString());
	}

	@Test
	public void optionZeroShowsChooserWhoseButtonsOpenFourScreens() {
		TrainSearch screen = open(R.id.Button3);
		search(screen, "chennai");
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(row(list, 0), 0, 0);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.isShowing());
		int[] buttons = { R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		Class<?>[] screens = { ScheduleActivity.class, LiveTrain.class, AvailActivity.class, FareEnquiry.class };
		for (int i = 0; i < buttons.length; i++) {
			chooser.findViewById(buttons[i]).performClick();
			Intent next = TestSupport.nextStarted(screen);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("11041", next.getStringExtra("train_num"));
			assertTrue(next.getStringExtra("train_json").contains("\"route\""));
		}
	}

	@Test
	public void errorsOfTheStandInShowAndOptionFourOpensFareAndHelpShowsDialog() {
		TrainSearch screen = open(R.id.Button7);
		assertEquals("Enter at least 2 characters of the train number or name", search(screen, "a"));
		assertEquals("No train found for \"zz\"", search(screen, "zz"));
		assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
		search(screen, "11027");
		ListView list = (ListView) screen.findViewById(R.id.list);
		list.performItemClick(row(list, 0), 0, 0);
		Intent fare = TestSupport.nextStarted(screen);
		assertEquals(FareEnquiry.class.getName(), fare.getComponent().getClassName());
		assertEquals("11027", fare.getStringExtra("train_num"));

		shadowOf(screen).clickMenuItem(R.id.menu_help);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.msg_help_ts), shadowOf(help).getMessage().toString());
	}
}
