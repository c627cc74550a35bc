/*
 * Holds the helpers the activity tests share: starting RailApiServer, launching the activity an
 * intent names, finding the intent a screen started, and idling the main looper until background
 * work shows in the views. Screens are chained by click then launch. open clicks a view, takes the
 * started intent with nextStarted and builds that activity, so each screen receives the extras the
 * app really passed. Tests that use the network call startApi first, and they wait only through
 * waitFor, for up to 15 seconds.
 */
package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ayrail.status.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.function.BooleanSupplier;

import railapi.RailApiServer;

/** Shared test helpers: the API stand-in, screens started from intents, waiting on AsyncTasks. */
final class TestSupport {
	private TestSupport() {
	}

	static void startApi() {
		// The port is always 8642; ScheduleActivityTest stops and restarts the server on the same
		// port.
		RailApiServer.start(8642);
	}

	/** Starts the activity an intent names, as Android would, and brings it to the resumed state. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Intent intent) {
		try {
			// The class is loaded from the component name, so T is fixed by the caller's
			// assignment, and a mismatch fails only at that cast.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup drives the activity through create, start, post-create, resume and visible, so
			// its views exist and its resume work has run.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A class that cannot be found becomes a test failure.
			throw new AssertionError(e);
		}
	}

	/** The intent the given screen started last (fails when it started none). */
	static Intent nextStarted(Activity from) {
		// Getting the next started activity removes it from the shadow's record, so a second call
		// for the same click finds nothing.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity was started");
		return next;
	}

	/** Runs the main looper until the condition holds, background tasks finishing meanwhile. */
	static void waitFor(BooleanSupplier condition) {
		// The deadline is 15 seconds of wall-clock time; the loop ends only when the condition
		// holds or the time runs out.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the main-thread work posted so far, such as background task results,
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// The 20 ms sleep gives background threads time to finish between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Takes the device off the network. */
	static void goOffline() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With the active network info set to null, the connectivity manager reports no active
		// network for the rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The launcher's intent for the app. */
	static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// This is the intent for the package's launcher activity, so home starts the same screen
		// the launcher would.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** The home screen, started from the launcher's intent. */
	static LaunchActivity home() {
		return launch(launcherIntent());
	}

	/** Clicks the view with the given id and launches the screen that started. */
	static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		return launch(nextStarted(from));
	}

	/** The screen the home screen's button starts, launched. */
	static <T extends Activity> T fromHome(int button) {
		return open(home(), button);
	}

	/** The text of the TextView with the given id in a screen or a view. */
	static String text(Object parent, int id) {
		// Both Activity and View have findViewById, but no shared type declares it, hence the two
		// branches.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Focuses the field and types into it (Robolectric's activity answers getCurrentFocus() from its shadow). */
	static EditText type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.requestFocus();
		// Setting the focus on the shadow as well makes getCurrentFocus return this field.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
		return field;
	}

	/** Types into the station field, waits for its suggestion and picks it from the drop-down. */
	static void pick(Activity screen, String typed) {
		AutoCompleteTextView actv = (AutoCompleteTextView) type(screen, R.id.actv, typed);
		// It waits for exactly one suggestion, so the typed text must match a single station.
		waitFor(() -> actv.getAdapter().getCount() == 1);
		actv.showDropDown();
		// The drop-down's list belongs to the latest popup window; its rows are laid out before
		// the first one is tapped.
		ListView drop = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		shadowOf(drop).populateItems();
		shadowOf(drop).performItemClick(0);
	}

	/** The screen's list once it has rows, its rows shown. */
	static ListView waitForList(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Unlike ScheduleActivityTest's own waitForList, this one also needs at least one row, so
		// it times out on an empty list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		return list;
	}

	/** The shown row of the given train. */
	static View row(ListView list, String trainNum) {
		// Only rows already laid out as children are searched, so the list must be populated
		// first; a train with no row fails the test.
		for (int i = 0; i < list.getChildCount(); i++)
			if (trainNum.equals(text(list.getChildAt(i), R.id.train_num)))
				return list.getChildAt(i);
		throw new AssertionError("no row for " + trainNum);
	}

	/** On TrainSearch: searches for the text, taps its one result and returns the intent that started. */
	static Intent tapOnlyTrain(TrainSearch search, String text) {
		type(search, R.id.editText1, text);
		search.findViewById(R.id.button1).performClick();
		ListView trains = (ListView) search.findViewById(R.id.list);
		// Waiting for exactly one result makes sure the tap lands on the only train.
		waitFor(() -> trains.getAdapter() != null && trains.getAdapter().getCount() == 1);
		shadowOf(trains).populateItems();
		// The row view comes from the adapter and is passed with position 0 and id 0.
		trains.performItemClick(trains.getAdapter().getView(0, null, trains), 0, 0);
		return nextStarted(search);
	}

	/** On TrainBetween: enters the stations, taps Get and returns the results screen, its list shown. */
	static TrainBwResult trainsBetween(TrainBetween search, String from, String to) {
		((TextView) search.findViewById(R.id.fscode)).setText(from);
		((TextView) search.findViewById(R.id.tscode)).setText(to);
		search.findViewById(R.id.btnGet).performClick();
		// peek leaves the intent in place for nextStarted to take; the wait covers the search
		// running before the results screen starts.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		TrainBwResult result = launch(nextStarted(search));
		ListView list = (ListView) result.findViewById(R.id.list);
		// Only the adapter being set is awaited, so an empty result list still returns.
		waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return result;
	}

	/**
	 * Waits for the route dialog's buttons, taps button2 to button5 and checks that each starts its screen
	 * (schedule, live status, availability, fare) with the train's number and JSON; returns the intents.
	 */
	static Intent[] chooseEach(Dialog dialog, Activity from, String trainNum) throws JSONException {
		// The route buttons become visible only once the dialog's data has loaded; all four are
		// then clicked in turn.
		waitFor(() -> dialog.findViewById(R.id.button2).getVisibility() == View.VISIBLE);
		int[] buttons = { R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		Class<?>[] screens = { ScheduleActivity.class, LiveTrain.class, AvailActivity.class, FareEnquiry.class };
		Intent[] started = new Intent[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			dialog.findViewById(buttons[i]).performClick();
			// Each start is taken straight after its click, so it is matched to that button.
			Intent next = started[i] = nextStarted(from);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(trainNum, next.getStringExtra("train_num"));
			// The train_json extra is parsed as well, so its own train_num is checked and not only
			// the plain extra.
			assertEquals(trainNum, new JSONObject(next.getStringExtra("train_json")).getString("train_num"));
		}
		return started;
	}
}
