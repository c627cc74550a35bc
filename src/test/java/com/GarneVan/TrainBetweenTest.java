/*
 * Drives the search for trains between two stations through the screens under Robolectric, against
 * a local rail API that is started once for the class. Each test goes from a home-screen button to
 * the TrainBetween form, fills or clears the station fields, and checks the result list, the
 * dialog a row tap opens, and the screens that dialog starts. One test holds back the AsyncTask
 * executor so it can run route fetches in a chosen order. It also stops the server to see how a
 * fetch with no reply is handled. The API is shared state, so any test that stops it starts it
 * again in a finally block.
 */
package com.GarneVan;

import static com.GarneVan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ayrail.status.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import railapi.RailApiServer;

@RunWith(RobolectricTestRunner.class)
public class TrainBetweenTest {

	/**
	 * Runs once before the tests in this class. A test that takes the server down calls startApi
	 * again itself.
	 */
	@BeforeClass
	public static void api() {
		TestSupport.startApi();
	}

	private static AutoCompleteTextView field(TrainBetween screen, int id) {
		return (AutoCompleteTextView) screen.findViewById(id);
	}

	@Test
	public void resultsTapOpensDialogWhoseButtonsCarryTheTappedStations() throws Exception {
		// Button5 opens the TrainBetween form. The ad placeholder must already hold exactly one
		// child view when the form appears.
		TrainBetween screen = TestSupport.fromHome(R.id.Button5);
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fl_adplaceholder)).getChildCount());
		// Entries are typed as "name - CODE". The helper returns the result screen it reaches.
		TrainBwResult result = TestSupport.trainsBetween(screen, "Pune Jn - PUNE", "Guntakal Jn - GTL");

		ListView list = (ListView) result.findViewById(R.id.list);
		// For this station pair the server lists four trains.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("11041", text(row, R.id.train_num));
		// The row shows the station as "name (CODE)", not in the "name - CODE" form that was
		// typed.
		assertEquals("Pune Jn (PUNE)", text(row, R.id.fscode));
		// Tapping a row opens an AlertDialog that is tied to that row's train.
		shadowOf(list).performItemClick(0);

		// The availability and fare screens open with the tapped stations chosen.
		Intent[] started = TestSupport.chooseEach(ShadowAlertDialog.getLatestAlertDialog(), result, "11041");
		// Only the intents from index 2 onward are launched. Each one's spinners must show the
		// tapped row's stations in "name (CODE)" form.
		for (int i = 2; i < started.length; i++) {
			Activity form = TestSupport.launch(started[i]);
			assertEquals("Pune Jn (PUNE)", ((Spinner) form.findViewById(R.id.from_list)).getSelectedItem().toString());
			assertEquals("Guntakal Jn (GTL)", ((Spinner) form.findViewById(R.id.to_list)).getSelectedItem().toString());
		}
	}

	@Test
	public void entriesSwapClearAreKeptAndNoDirectTrainShowsTheServerError() {
		TrainBetween screen = TestSupport.fromHome(R.id.Button4);
		field(screen, R.id.fscode).setText("Mumbai CST - CSTM");
		field(screen, R.id.tscode).setText("Chennai Central - MAS");
		// The rotate control swaps the text of the from and to fields.
		screen.findViewById(R.id.rotate).performClick();
		assertEquals("Chennai Central - MAS", text(screen, R.id.fscode));
		assertEquals("Mumbai CST - CSTM", text(screen, R.id.tscode));

		screen.findViewById(R.id.btnGet).performClick();
		TextView message = (TextView) screen.findViewById(R.id.message);
		// The request runs off the main thread, so the test polls until the message line gets
		// text.
		TestSupport.waitFor(() -> message.getText().length() > 0);
		// The codes in the server's message follow the swapped order: MAS first, then CSTM.
		assertEquals("No direct trains found from MAS to CSTM", message.getText().toString());

		// Opening the form again refills both fields with the last entries, so they are kept
		// across visits.
		TrainBetween again = TestSupport.fromHome(R.id.Button4);
		assertEquals("Chennai Central - MAS", text(again, R.id.fscode));
		assertEquals("Mumbai CST - CSTM", text(again, R.id.tscode));
		((ViewGroup) field(again, R.id.fscode).getParent()).getChildAt(1).performClick();
		((ViewGroup) field(again, R.id.tscode).getParent()).getChildAt(1).performClick();
		// The second child of each field's parent acts as that field's clear control. Clicking
		// both controls empties both fields.
		assertEquals("", text(again, R.id.fscode));
		assertEquals("", text(again, R.id.tscode));
	}

	@Test
	public void bareCodesSearchTheTypedStationsAndAnEmptyFieldShowsTheServerError() {
		TrainBetween screen = TestSupport.fromHome(R.id.Button5);
		// Bare codes also work as input. The rows still show full names, as in "Pune Jn (PUNE)".
		View row = ((ListView) TestSupport.trainsBetween(screen, "PUNE", "GTL").findViewById(R.id.list)).getChildAt(0);
		assertEquals("Pune Jn (PUNE)", text(row, R.id.fscode));
		assertEquals("Guntakal Jn (GTL)", text(row, R.id.tscode));

		field(screen, R.id.fscode).setText("");
		screen.findViewById(R.id.btnGet).performClick();
		TextView message = (TextView) screen.findViewById(R.id.message);
		TestSupport.waitFor(() -> message.getText().length() > 0);
		// There are two spaces between "from" and "to" because the empty field was sent as an
		// empty code. The server's message is shown unchanged.
		assertEquals("No direct trains found from  to GTL", message.getText().toString());
	}

	/** Runs a task's background part on a thread of its own, then the main looper. */
	private static void run(Runnable task) throws InterruptedException {
		Thread worker = new Thread(task);
		worker.start();
		// The join makes sure the background part has finished and posted its result. That way,
		// idling the main looper next will deliver it.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlyTheLastTappedTrainsRouteReachesTheDialogAndNoReplyShowsTheError() throws Exception {
		TrainBwResult result = TestSupport.trainsBetween(TestSupport.fromHome(R.id.Button5), "Pune Jn - PUNE",
				"Guntakal Jn - GTL");
		ListView list = (ListView) result.findViewById(R.id.list);
		List<Runnable> fetches = new ArrayList<Runnable>();
		// Tasks are collected instead of run. This lets the test decide when each row's fetch
		// finishes and in which order.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		// The first train's dialog is left and the second train tapped before the first route came.
		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(list).performItemClick(1);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// The first train's fetch finishes after the second dialog is showing. Its reply must not
		// make button2 visible there.
		run(fetches.get(0));
		assertEquals(View.GONE, second.findViewById(R.id.button2).getVisibility());
		// The second train's own fetch is what fills the dialog. After it runs, its buttons must
		// carry that row's train number.
		run(fetches.get(1));
		TestSupport.chooseEach(second, result, text(list.getChildAt(1), R.id.train_num));

		second.dismiss();
		shadowOf(list).performItemClick(2);
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		// This leaves port 8642 with no server, so the third fetch gets no reply.
		RailApiServer.start(8642).stop();
		// Because of the finally block, the API comes back even if the fetch throws, and later
		// tests can still reach it.
		try {
			run(fetches.get(2));
		} finally {
			TestSupport.startApi();
		}
		// When the fetch fails, button2 stays hidden and the toast shows err_unexpected.
		assertEquals(View.GONE, third.findViewById(R.id.button2).getVisibility());
		assertEquals(result.getString(R.string.err_unexpected), ShadowToast.getTextOfLatestToast());
	}
}
