package com.GarneVan;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FareEnquiryTest {

	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	/** Home Button5, Pune to Guntakal, tap the first train (11041), the dialog's fare button. */
	private static FareEnquiry openFromChooser() {
		LaunchActivity home = TestSupport.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		home.findViewById(R.id.Button5).performClick();
		TrainBetween search = TestSupport.launch(TestSupport.nextStarted(home));
		((TextView) search.findViewById(R.id.fscode)).setText("Pune Jn - PUNE");
		((TextView) search.findViewById(R.id.tscode)).setText("Guntakal Jn - GTL");
		search.findViewById(R.id.btnGet).performClick();
		TestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		TrainBwResult result = TestSupport.launch(TestSupport.nextStarted(search));
		ListView list = (ListView) result.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.waitFor(() -> dialog.findViewById(R.id.button5).getVisibility() == View.VISIBLE);
		dialog.findViewById(R.id.button5).performClick();
		return TestSupport.launch(TestSupport.nextStarted(result));
	}

	private static String get(FareEnquiry screen) {
		screen.findViewById(R.id.btnSts).performClick();
		TestSupport.waitFor(() -> screen.findViewById(R.id.btnSts).isClickable());
		return ((TextView) screen.findViewById(R.id.message)).getText().toString();
	}

	/** The fare rows as "name=value, ...". */
	private static String rows(FareEnquiry screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		String text = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			text += (i > 0 ? ", " : "") + ((TextView) row.findViewById(R.id.tv1)).getText() + "="
					+ ((TextView) row.findViewById(R.id.tv3)).getText();
		}
		return text;
	}

	@Test
	public void getListsFareBreakupAndAllClassesListsATotalPerClass() {
		FareEnquiry screen = openFromChooser();
		assertEquals("11041", ((TextView) screen.findViewById(R.id.train_num)).getText().toString());

		assertEquals("Fare Breakup", get(screen));
		assertEquals("Total (SL)=354, Total (3A)=920, Total (2A)=1325", rows(screen));

		((Spinner) screen.findViewById(R.id.class_list)).setSelection(1);
		((Spinner) screen.findViewById(R.id.quota_list)).setSelection(1);
		assertEquals("Fare Breakup", get(screen));
		assertEquals("Base Fare=334, Reservation Charge=20, Tatkal Charge=100, Total=454", rows(screen));
	}

	@Test
	public void wrongOrderShowsServerErrorAndOfflineShowsToast() {
		FareEnquiry screen = openFromChooser();
		((Spinner) screen.findViewById(R.id.from_list)).setSelection(9);
		((Spinner) screen.findViewById(R.id.to_list)).setSelection(4);
		assertEquals("Train 11041 does not run from GTL to PUNE", get(screen));

		TestSupport.goOffline();
		screen.findViewById(R.id.btnSts).performClick();
		assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
	}
}
