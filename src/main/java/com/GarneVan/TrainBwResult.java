/*
 * Shows the trains running between two stations, parsed from JSON handed in through the launch
 * Intent, and offers follow-up screens for a tapped train. onCreate reads the "avail" mode and
 * starts LoadTrainsTask, which parses the JSON into trainList off the UI thread and then binds it
 * to the list. A row tap copies that row's texts into shared fields, inflates a fresh dialogView
 * and starts FetchRouteTask. FetchRouteTask reads the train number from that view, fetches the
 * route and stores it in trainJson. Depending on the mode, it then either reveals the dialog's
 * action buttons or opens AvailActivity at once.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainBwResult extends Activity {
	/**
	 * Rows are built by parseTrainJson on the background thread and read by showTrainList only
	 * after that work is done. Each map's keys must match the names in the adapter's from-array.
	 */
	private ArrayList<HashMap<String, String>> trainList;
	/**
	 * Cleared on every tap and filled by FetchRouteTask.onPostExecute; every screen opened from
	 * the dialog receives it as "train_json".
	 */
	String trainJson;
	/**
	 * A value of "0" selects direct-to-availability mode; any other value shows the action dialog.
	 */
	String availability;
	private JSONArray trainsArray = null;
	/**
	 * Filled from the tapped row's views, so these hold display text rather than raw fields:
	 * fromCode is "Alpha (ALP)" for fsname "Alpha" and fscode "ALP", and runDays keeps its "Runs :
	 * " prefix.
	 */
	String trainName, trainNum, runDays, fromCode, toCode;
	/**
	 * Replaced on each tap; FetchRouteTask reads the train number from it and toggles its views,
	 * so it must point at the dialog for the current tap.
	 */
	private View dialogView;
	private AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	/**
	 * Holds the latest route fetch so the next tap can cancel it.
	 */
	private FetchRouteTask routeTask;
    private AdManager adManager;
	NetworkChecker networkChecker;
    ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_bw_result);
        // Logs a view event that uses the class's simple name as both the content name and the
        // content id.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName())
                        .putContentType("Activity Visit")
                        .putContentId(getClass().getSimpleName())
        );
        Intent intent = getIntent();
		availability = intent.getStringExtra("avail");
        Log.e("avail ", availability);
        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.trains_between));
        // The subtitle joins the two given station codes, for example "ABC - XYZ".
        actionBar.setSubtitle(intent.getStringExtra("given_fscode") + " - " + intent.getStringExtra("given_tscode"));

        adManager = new AdManager();

        // Parsing runs off the UI thread; the list is bound later in onPostExecute.
        new LoadTrainsTask().execute();
	}

	private class LoadTrainsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				parseTrainJson();
				Log.e("Async", "Started");
                return null;
			} catch (Exception e) {
				Log.e("Async", "Failed");
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A JSONException partway through still ends here as success, showing the rows parsed
			// so far; if the third train lacks "dep", the first two are listed.
			if (result == null) {
				showTrainList();
				Log.e("Async", "List updated");
			} else {
				Toast.makeText(TrainBwResult.this, getResources().getString(R.string.err_unexpected), Toast.LENGTH_LONG).show();
				Log.e("Async", "List not updated");
			}
		}

	}

	/**
	 * Reads the "trains" array and turns each entry into one display-ready map appended to a fresh
	 * trainList. A missing key stops the loop at that entry.
	 */
	private void parseTrainJson() {
		trainList = new ArrayList<HashMap<String, String>>();

		Intent intent = getIntent();
		availability = intent.getStringExtra("avail");
		String json = intent.getStringExtra("train_bw_json");
		Log.e("json", json);

		if (json != null) {
			try {
				JSONObject jsonObj = new JSONObject(json);

				if (jsonObj != null) {
					trainsArray = jsonObj.getJSONArray("trains");

					for (int i = 0; i < trainsArray.length(); i++) {
						JSONObject c = trainsArray.getJSONObject(i);

						HashMap<String, String> trains = new HashMap<String, String>();

						trains.put("train_num", c.getString("train_num"));
						// Joins the two codes with a hyphen, for example "ABC-XYZ".
						trains.put("route", c.getString("fscode") + "-" + c.getString("tscode"));
						trains.put("train_name", c.getString("train_name"));
						trains.put("from_stn", c.getString("fsname") + " (" + c.getString("fscode") + ")");
						trains.put("to_stn", c.getString("tsname") + " (" + c.getString("tscode") + ")");
						trains.put("run", "Runs : " + c.getString("run_days"));
						trains.put("dep_time", c.getString("dep"));
						trains.put("arr_time", c.getString("arr"));
						trains.put("duration", "Duration  : " + c.getString("duration"));
						// Stored, but it is absent from the adapter's from-array, so it never
						// appears in a row.
						trains.put("TrainType", c.getString("type"));

						trainList.add(trains);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showTrainList() {
		ListView list = (ListView) findViewById(R.id.list);

		// The nine keys bind to the nine view ids by position, so both arrays must keep the same
		// order and length.
		ListAdapter adapter = new SimpleAdapter(this, trainList, R.layout.single_trn_bw, new String[] { "train_num", "route", "train_name",
				"from_stn", "to_stn", "run", "dep_time", "arr_time", "duration" }, new int[] { R.id.train_num, R.id.route, R.id.train_name, R.id.fscode,
				R.id.tscode, R.id.runs, R.id.fstime, R.id.tstime, R.id.duration });
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> trainlist, View view, int position, long id) {
				// Cleared so that a route fetched for an earlier train can never be forwarded with
				// this one.
				trainJson = null;
				// A route fetch still running for an earlier tap is cancelled, so it cannot reach
				// this train's dialog.
				if (routeTask != null)
					routeTask.cancel(true);
				networkChecker = new NetworkChecker(getApplicationContext());
				// Offline, only a toast is shown; the row fields, the dialog and the task are left
				// as they were.
				if (!networkChecker.isConnected()) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
				} else {
					TextView trainNumView = (TextView) view.findViewById(R.id.train_num);
					TextView trainNamTextView = (TextView) view.findViewById(R.id.train_name);
					TextView fromTextView = (TextView) view.findViewById(R.id.fscode);
					TextView toTextView = (TextView) view.findViewById(R.id.tscode);
					TextView runsTextView = (TextView) view.findViewById(R.id.runs);
					trainNum = trainNumView.getText().toString();
					trainName = trainNamTextView.getText().toString();
					fromCode = fromTextView.getText().toString();
					toCode = toTextView.getText().toString();
					runDays = runsTextView.getText().toString();

					// In "0" mode the dialog shows only the number and name. On success
					// FetchRouteTask hides the rest and launches AvailActivity itself, so no
					// button listeners are attached.
					if (availability.equals("0")) {
						LayoutInflater inflater = getLayoutInflater();
						dialogView = inflater.inflate(R.layout.menu_dialog, null);
						dialogBuilder = new AlertDialog.Builder(TrainBwResult.this);
						dialogBuilder.setView(dialogView);

						TextView trainNumTextView = (TextView) dialogView.findViewById(R.id.train_num);
						trainNumTextView.setText(trainNum);
						TextView trainNameTextView = (TextView) dialogView.findViewById(R.id.train_name);
						trainNameTextView.setText(trainName);
						// Must come after dialogView is assigned, because the task's field
						// initializers read the train number from dialogView when the task is
						// constructed.
						routeTask = new FetchRouteTask();
						routeTask.execute();
						// execute runs onPreExecute on the UI thread before it returns, so the
						// progress bar and hidden buttons are already set when the dialog appears.
						dialog = dialogBuilder.show();

					} else {
						LayoutInflater inflater = getLayoutInflater();
						dialogView = inflater.inflate(R.layout.menu_dialog, null);
						dialogBuilder = new AlertDialog.Builder(TrainBwResult.this);
						dialogBuilder.setView(dialogView);
						// Declared final so that the button listeners below can capture it.
						final TextView trainNumTextView = (TextView) dialogView.findViewById(R.id.train_num);
						trainNumTextView.setText(trainNum);
						TextView trainNameTextView = (TextView) dialogView.findViewById(R.id.train_name);
						trainNameTextView.setText(trainName);
						routeTask = new FetchRouteTask();
						routeTask.execute();
						// This and the other action buttons stay hidden until the route fetch
						// succeeds, so trainJson is set before any of them can be tapped.
						Button schedule = (Button) dialogView.findViewById(R.id.button2);
						schedule.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent2 = new Intent(getApplicationContext(), ScheduleActivity.class);
								// getText returns a CharSequence, so the extra is stored as a
								// CharSequence rather than a String.
								intent2.putExtra("train_num", trainNumTextView.getText());
								intent2.putExtra("train_json", trainJson);
								intent2.putExtra("method", "2");
								startActivity(intent2);
							}
						});
						Button status = (Button) dialogView.findViewById(R.id.button3);
						status.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent2 = new Intent(getApplicationContext(), LiveTrain.class);
								intent2.putExtra("train_num", trainNumTextView.getText());
								intent2.putExtra("train_json", trainJson);
								startActivity(intent2);
							}
						});
						Button avail = (Button) dialogView.findViewById(R.id.button4);
						avail.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent2 = new Intent(getApplicationContext(), AvailActivity.class);
								intent2.putExtra("train_num", trainNumTextView.getText());
								intent2.putExtra("train_json", trainJson);
								intent2.putExtra("trainBw", true);
								intent2.putExtra("selectedFromStn", fromCode);
								intent2.putExtra("selectedToStn", toCode);
								intent2.putExtra("runDays", runDays);
								startActivity(intent2);
							}
						});
						Button fare = (Button) dialogView.findViewById(R.id.button5);
						fare.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent2 = new Intent(getApplicationContext(), FareEnquiry.class);
								intent2.putExtra("train_num", trainNumTextView.getText());
								intent2.putExtra("train_json", trainJson);
								intent2.putExtra("trainBw", true);
								intent2.putExtra("selectedFromStn", fromCode);
								intent2.putExtra("selectedToStn", toCode);
								intent2.putExtra("runDays", runDays);
								startActivity(intent2);
							}
						});
						dialog = dialogBuilder.show();
					}
				}
			}
		});
	}

	private class FetchRouteTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * These initializers run when the task is constructed on the UI thread, capturing the
		 * number shown in the current dialog.
		 */
		TextView trainNumTextView = (TextView) dialogView.findViewById(R.id.train_num);
		String trainNumber = trainNumTextView.getText().toString();
		String routeJson;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// In "0" mode the dialog is reduced to the train number and progress bar, because the
			// next screen opens automatically.
			if (availability.equals("0")) {
				dialogView.findViewById(R.id.train_name).setVisibility(View.GONE);
				dialogView.findViewById(R.id.chooser).setVisibility(View.GONE);
			}
			dialogView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button4).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button5).setVisibility(View.GONE);
		}

		/**
		 * Returns null when the response parses as a JSON object, and false when it does not parse,
		 * no reply comes or the request throws.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			ApiClient apiClient = null;
			// Stays null on the success path; each failure path assigns false and returns it in
			// the same statement.
			Boolean networkError = null;
			try {
				List<Pair<String, String>> apiPairs = new ArrayList<Pair<String, String>>();
				apiPairs.add(new Pair<String, String>("train_num", trainNumber));
				apiPairs.add(new Pair<String, String>("app_version", "1.0"));
				apiPairs.add(new Pair<String, String>("api_key", ""));

				apiClient = new ApiClient();
				String urlPath = getResources().getString(R.string.route);
				// Kept in the task; onPostExecute, which a cancelled task never reaches, stores it on
				// the activity for the dialog buttons to forward.
				routeJson = apiClient.request(urlPath, 2, apiPairs);
				if (routeJson != null) {
					try {
						// Parsed only to check that the reply is a JSON object; the parsed result
						// is discarded and the raw string is kept.
						new JSONObject(routeJson);
					} catch (JSONException e) {
						return networkError = false;
					}
					return null;
				} else
					Log.e("Async", "Started");
				return networkError = false;
			} catch (Exception e) {
				Log.e("Async", "Failed");
				return networkError = false;
			}
		}

		@Override
		protected void onPostExecute(Boolean networkError) {
			super.onPostExecute(networkError);
			// Copied even on failure, so trainJson may hold null or non-JSON text when the error
			// toast is shown.
			trainJson = routeJson;
			// Success in normal mode swaps the progress bar for the four action buttons; success
			// in "0" mode opens availability; any failure shows a toast.
			if (networkError == null && !availability.equals("0")) {
				dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				dialogView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button5).setVisibility(View.VISIBLE);
				Log.e("Async", "List updated");
			} else if (networkError == null && availability.equals("0")) {

				// Unlike the dialog's availability button, this intent carries no "train_num"
				// extra; the station and run-day values are still the row's display strings.
				Intent intent2 = new Intent(getApplicationContext(), AvailActivity.class);
				intent2.putExtra("train_json", trainJson);
				intent2.putExtra("trainBw", true);
				intent2.putExtra("selectedFromStn", fromCode);
				intent2.putExtra("selectedToStn", toCode);
				intent2.putExtra("runDays", runDays);
				startActivity(intent2);
				Log.e("Async", "List updated");

			} else {
				Toast.makeText(TrainBwResult.this, getResources().getString(R.string.err_unexpected), Toast.LENGTH_LONG).show();
				Log.e("Async", "List not updated");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Any dialog still open is dismissed when the activity returns, for example after coming
		// back from a screen opened by a dialog button.
		if (dialog != null)
			dialog.cancel();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow simply finishes the activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Runs only when the activity returns from a stop, never on first launch, so the ad check
     * happens when the user comes back to the list.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
        // adManager is set in onCreate, and onRestart only follows a stop, so it is not null here.
        adManager.showAdIfDue(this.getApplicationContext());
    }
}
