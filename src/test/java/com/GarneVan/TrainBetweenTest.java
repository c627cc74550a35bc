package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ayrail.status.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainBetweenTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	/** The home screen's button opens TrainBetween with the "avail" extra the code gives it. */
	private static TrainBetween open(int button) {
		LaunchActivity home = TestSupport.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		home.findViewById(button).performClick();
		return TestSupport.launch(TestSupport.nextStarted(home));
	}

	private static AutoCompleteTextView field(TrainBetween screen, int id) {
		return (AutoCompleteTextView) screen.findViewById(id);
	}

	@Test
	public void resultsTapOpensDialogWhoseButtonsCarryTheTappedStations() throws Exception {
		TrainBetween screen = open(R.id.Button5);
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fl_adplaceholder)).getChildCount());
		field(screen, R.id.fscode).setText("Pune Jn - PUNE");
		field(screen, R.id.tscode).setText("Guntakal Jn - GTL");
		screen.findViewById(R.id.btnGet).performClick();
		TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		TrainBwResult result = TestSupport.launch(TestSupport.nextStarted(screen));

		ListView list = (ListView) result.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("11041", ((TextView) row.findViewById(R.id.train_num)).getText().toString());
		assertEquals("Pune Jn (PUNE)", ((TextView) row.findViewById(R.id.fscode)).getText().toString());
		shadowOf(list).performItemClick(0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.waitFor(() -> dialog.findViewById(R.id.button5).getVisibility() == View.VISIBLE);
		int[] buttons = { R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		Class<?>[] screens = { ScheduleActivity.class, LiveTrain.class, AvailActivity.class, FareEnquiry.class };
		for (int i = 0; i < buttons.length; i++) {
			dialog.findViewById(buttons[i]).performClick();
			Intent next = TestSupport.nextStarted(result);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("11041", new JSONObject(next.getStringExtra("train_json")).getString("train_num"));
			if (i >= 2) {
				android.app.Activity form = TestSupport.launch(next);
				assertEquals("Pune Jn (PUNE)", ((Spinner) form.findViewById(R.id.from_list)).getSelectedItem().toString());
				assertEquals("Guntakal Jn (GTL)", ((Spinner) form.findViewById(R.id.to_list)).getSelectedItem().toString());
			}
		}
	}

	@Test
	public void entriesSwapClearAreKeptAndNoDirectTrainShowsTheServerError() {
		TrainBetween screen = open(R.id.Button4);
		field(screen, R.id.fscode).setText("Mumbai CST - CSTM");
		field(screen, R.id.tscode).setText("Chennai Central - MAS");
		screen.findViewById(R.id.rotate).performClick();
		assertEquals("Chennai Central - MAS", field(screen, R.id.fscode).getText().toString());
		assertEquals("Mumbai CST - CSTM", field(screen, R.id.tscode).getText().toString());

		screen.findViewById(R.id.btnGet).performClick();
		TextView message = (TextView) screen.findViewById(R.id.message);
		TestSupport.waitFor(() -> message.getText().length() > 0);
		assertEquals("No direct trains found from MAS to CSTM", message.getText().toString());

		TrainBetween again = open(R.id.Button4);
		assertEquals("Chennai Central - MAS", field(again, R.id.fscode).getText().toString());
		assertEquals("Mumbai CST - CSTM", field(again, R.id.tscode).getText().toString());
		((ViewGroup) field(again, R.id.fscode).getParent()).getChildAt(1).performClick();
		((ViewGroup) field(again, R.id.tscode).getParent()).getChildAt(1).performClick();
		assertEquals("", field(again, R.id.fscode).getText().toString());
		assertEquals("", field(again, R.id.tscode).getText().toString());
	}
}
