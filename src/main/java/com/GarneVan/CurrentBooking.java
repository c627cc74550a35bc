/*
 * Lets the user choose a station, either from an autocomplete list or from a remembered last
 * choice, then fetches and lists the trains for it. TrainListTask calls fetchTrains off the UI
 * thread to fill the shared trains list, and showTrains then binds that list to the ListView on
 * the UI thread. Tapping a train opens a dialog and starts a RouteTask, whose validated JSON is
 * stored in trainJson and handed to each of four follow-up screens along with the train number.
 * The chosen station is kept in the "liveStn" preferences under "stnkey". Both tasks signal
 * success by returning null and failure by returning false.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ayrail.status.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Search info for trains at your chosen station
*/
public class CurrentBooking extends Activity implements TextWatcher {
	
	private ProgressBar progressBar;
	/**
	 * Rebuilt as a fresh list by every fetchTrains call on the background thread, then read by the
	 * adapter that showTrains creates afterwards.
	 */
	private ArrayList<HashMap<String, String>> trains;
	String trainNum;
	String trainName;
	private View dialogView;
	/**
	 * Route JSON for the train in the open dialog; it is null from each row tap until a RouteTask
	 * succeeds.
	 */
	String trainJson;
	private Button recentButton;
	private AutoCompleteTextView stationInput;
	NetworkChecker networkChecker;
	ActionBar actionBar;
	private AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	SharedPreferences prefs;
	JsonApiClient jsonApi = new JsonApiClient();
	/**
	 * Holds the latest route task so that a later tap can cancel it.
	 */
	private RouteTask routeTask;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.current_booking);

		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		stationInput = (AutoCompleteTextView) findViewById(R.id.actv);
		recentButton = (Button) findViewById(R.id.rec1);
		// Start state: the header, spinner and message stay hidden, and the recent section shows
		// until the first search ends.
		findViewById(R.id.header1).setVisibility(View.GONE);
		findViewById(R.id.recent).setVisibility(View.VISIBLE);
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.message).setVisibility(View.GONE);

		prefs = getSharedPreferences(
				"liveStn", MODE_PRIVATE);

		// With nothing saved, the recent button is hidden; otherwise its label is the saved text,
		// which get_sts copies back into the input.
		if (prefs.contains("stnkey")){
			recentButton.setText(prefs.getString("stnkey", ""));
		}else{
			findViewById(R.id.rec1).setVisibility(View.GONE);
		}
		stationInput.addTextChangedListener(this);
		String[] stations = getResources().getStringArray(R.array.list_of_stations);
		ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, stations);
		stationInput.setAdapter(adapter);
		stationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

				// Stores the field's full text after selection, so the same string can be split
				// again by fetchTrains when it is reused from the recent button; commit writes it
				// synchronously.
				SharedPreferences.Editor edt = prefs.edit();
				edt.putString("stnkey", stationInput.getText().toString());
				edt.commit();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				String selected = (String) parent.getItemAtPosition(position);
				// The task does not receive the clicked item; fetchTrains reads the station text
				// from the field itself.
				TrainListTask task = new TrainListTask();
				task.execute();
				return;
			}
		});
		
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	/**
	 * The View parameter fits the signature Android requires for click handlers declared in layout
	 * XML; it only empties the station field.
	 */
	public void clear_actv(View v) {
		stationInput.getText().clear();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// app icon in action bar clicked; goto parent activity.
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Turning focusability off drops the field's current focus, and turning it back on keeps the
	 * field tappable. This path searches without saving the station again.
	 */
	public void get_sts(View v) {
		stationInput.setText(recentButton.getText().toString());
		stationInput.setFocusableInTouchMode(false);
		stationInput.setFocusable(false);
		stationInput.setFocusableInTouchMode(true);
		stationInput.setFocusable(true);
		TrainListTask task = new TrainListTask();
		task.execute();
	}
	/**
	 * Runs inside TrainListTask.doInBackground and blocks on a POST; each train becomes one map of
	 * strings ready for display, keyed to match the from array in showTrains.
	 */
	public void fetchTrains() throws JSONException {
		AutoCompleteTextView stnTextView = (AutoCompleteTextView) findViewById(R.id.actv);
		String inputcode = stnTextView.getText().toString();
		String stationCode;
		// Input such as "Mumbai CST - CSTM" splits on "-" and yields "CSTM" from the second piece.
		// Only index 1 is used, so any text after a second hyphen is dropped. Input without a
		// hyphen is sent as typed, trimmed, as the code.
		if (inputcode.contains("-")) 
		{
			String[] cod = inputcode.split("-");
			stationCode = cod[1].trim();
		}else{
			stationCode = inputcode.trim();
		}
		
		// Hashmap for ListView
		trains = new ArrayList<HashMap<String, String>>();
		// The request sends the extracted station code together with a fixed app version.
		List<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
		args.add(new Pair<String, String>("stn_code", stationCode));
		args.add(new Pair<String, String>("app_version", "1.0"));
		args.add(new Pair<String, String>("api_key", ""));
		Log.d("request!", "starting");
		JsonApiClient js = new JsonApiClient();
		JSONObject json = js.makeHttpRequest(getResources().getString(R.string.get_cb),"POST", args);
		Log.e("Response: ", "> " + json);
		
		// A JSONException (an error reply without "trains", or a bad entry) and a null response
		// (NullPointerException) both reach doInBackground's catch and report failure.
		try {
			JSONArray trains_json = json.getJSONArray("trains");
			// An empty "trains" array leaves the list empty, so an empty list is shown rather than
			// an error. Each field is prefixed for display, so a destination of "X" is stored as
			// "GOING TO X".
			for (int i=0; i < trains_json.length(); i++){
				JSONObject j = trains_json.getJSONObject(i);
				String train_name = j.getString("train_name");
				String train_num = j.getString("train_num");
				String going_to = "GOING TO " + j.getString("destination");
				String avail = j.getString("availability");
				String duration = "Dep : " + j.getString("dep_time");
				HashMap<String, String> train = new HashMap<String, String>();
				train.put("train_name", train_name);
				train.put("train_num", train_num);
				train.put("destination", going_to);
				train.put("availability", avail);
				train.put("dep_time", duration);
				trains.add(train);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrown so that doInBackground returns false and the failure message is shown.
			throw e;
		}
	}
	private void showTrains()
	{
		
		// Find ListView to populate
		ListView lvItems = (ListView) findViewById(R.id.list);
		// Parallel arrays: the key at each index fills the view at the same index, for example
		// "destination" into going_to and "dep_time" into duration.
		String[] from = new String[] { "train_num", "train_name", "destination", "availability", "dep_time" };
		int[] to = new int[] { R.id.train_num, R.id.train_name, R.id.going_to, R.id.avail , R.id.duration };
		ListAdapter adapter = new SimpleAdapter(this, trains, R.layout.single_cb, from, to);
		lvItems.setAdapter(adapter);
		lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

				trainJson = null;
				networkChecker = new NetworkChecker(getApplicationContext());
				// When offline, only a toast appears; no dialog opens and no route is requested.
				if(!networkChecker.isConnected()){
					Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
				}else{

					TextView trnNum = (TextView) view.findViewById(R.id.train_num);
					TextView trnName = (TextView) view.findViewById(R.id.train_name);

					// Number and name come from the tapped row's own views rather than from the
					// trains list.
					trainNum = trnNum.getText().toString();
					trainName = trnName.getText().toString();
					LayoutInflater inflater = getLayoutInflater();
					// RouteTask reads this field instead of keeping its own reference, so it has
					// to be assigned before the task starts.
					dialogView = inflater.inflate(R.layout.menu_dialog, null);
					dialogBuilder = new AlertDialog.Builder(CurrentBooking.this);
					dialogBuilder.setView(dialogView);
					final TextView trainNumber = (TextView) dialogView.findViewById(R.id.train_num);
					trainNumber.setText(trainNum);
					final TextView tnameTextView = (TextView) dialogView.findViewById(R.id.train_name);
					tnameTextView.setText(trainName);
					// A route still loading for an earlier, dismissed dialog is cancelled, so it
					// can neither show this dialog's buttons nor set trainJson.
					if (routeTask != null)
						routeTask.cancel(true);
					routeTask  = new RouteTask();
					routeTask.execute();
					// Each of the four buttons passes the train number and trainJson to its
					// screen; only the schedule screen also gets a "method" extra. They stay
					// hidden until RouteTask succeeds, so trainJson is set by the time they can be
					// pressed.
					Button scheduleButton = (Button) dialogView.findViewById(R.id.button2);
					scheduleButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), ScheduleActivity.class);
							intent.putExtra("train_num", trainNumber.getText());
							intent.putExtra("train_json", trainJson);
							intent.putExtra("method", "2");

							startActivity(intent);

						}
					});
					Button liveStatusButton = (Button) dialogView.findViewById(R.id.button3);
					liveStatusButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), LiveTrain.class);
							intent.putExtra("train_num", trainNumber.getText());
							intent.putExtra("train_json", trainJson);

							startActivity(intent);

						}
					});
					Button availabilityButton = (Button) dialogView.findViewById(R.id.button4);
					availabilityButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), AvailActivity.class);
							intent.putExtra("train_num", trainNumber.getText());
							intent.putExtra("train_json", trainJson);
							startActivity(intent);

						}
					});
					Button fareButton = (Button) dialogView.findViewById(R.id.button5);
					fareButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), FareEnquiry.class);
							intent.putExtra("train_num", trainNumber.getText());
							intent.putExtra("train_json", trainJson);
							startActivity(intent);

						}
					});
					// show() builds and displays the dialog in one step, and the result is kept in
					// dialog.
					dialog = dialogBuilder.show();
				}
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity, and the key is then passed on to the default handling as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {      
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Loads the station's trains: the UI shows a spinner, fetchTrains runs in the background, and
	 * the result chooses between showing the list and an error message.
	 */
	public class TrainListTask extends AsyncTask <Void, Void, Boolean> {

		protected void onPreExecute() {
			super.onPreExecute();
			// Do something like display a progress bar
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			findViewById(R.id.message).setVisibility(View.INVISIBLE);
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setIndeterminate(true);
			ListView lvItems = (ListView) findViewById(R.id.list);
			// Clears the earlier results so they do not stay on screen while the new search loads.
			lvItems.setAdapter(null);
		}
		protected Boolean doInBackground(Void... params) {
			// Do your heavy lifting here
			try {
				fetchTrains();
				Log.e("Async", "Started");
				// Null is the success value that onPostExecute tests for; every exception becomes
				// false.
				return null;
			} catch (Exception e) {
				Log.e("Async", "Failed");
				return false;
			}
		}
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The message view becomes visible on both paths; on success its text is left
			// unchanged.
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			if (result == null) { // then the async task worked!
				showTrains();
				TextView messageText = (TextView) findViewById(R.id.message);
				Log.e("Async", "List updated");
			}
			else {
								TextView messageText = (TextView) findViewById(R.id.message);
				messageText.setText("Something went wrong..Check internet and try again");
				Toast.makeText(CurrentBooking.this, "Something went wrong", Toast.LENGTH_LONG).show();
				Log.e("Async", "List not updated");

			}
			// Whatever the outcome, the recent section is swapped for the results header and the
			// spinner stops.
			findViewById(R.id.recent).setVisibility(View.GONE);
			findViewById(R.id.header1).setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
		}

	}
	/**
	 * Loads the route for the train shown in the dialog, hiding the action buttons behind a
	 * spinner until a parseable reply arrives.
	 */
	public class RouteTask extends AsyncTask <Void, Void, Boolean> {
		// The fetched route; trainJson takes it in onPostExecute, which a cancelled task skips.
		private String json;

		protected void onPreExecute() {
			super.onPreExecute();
			dialogView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button4).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button5).setVisibility(View.GONE);

		}
		protected Boolean doInBackground(Void... params) {
			// Do your heavy lifting here
			try {
				// Uses the number that the row tap wrote into the dialog.
				TextView trainNumber = (TextView) dialogView.findViewById(R.id.train_num); 
				Log.e ("Train_number",(String) trainNumber.getText());
				List<Pair<String, String>> args = new ArrayList<Pair<String, String>>();
				args.add(new Pair<String, String>("train_num", (String) trainNumber.getText()));
				args.add(new Pair<String, String>("app_version", "1.0"));
				args.add(new Pair<String, String>("api_key", ""));
				ApiClient ac = new ApiClient();
				String routeUrl  = getResources().getString(R.string.route);
				json = ac.request(routeUrl, 2, args);
				Log.e ("Train_number", "> " + json );
				// The reply is parsed only to check it and the object is thrown away; the raw
				// string is what trainJson receives. A null reply or text that fails to parse
				// counts as failure.
				if (json != null){
					try {
						new JSONObject(json);
					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}}
				else
					return false;
				Log.e("Async", "Started");
				return null;
			} catch (Exception e) {
				Log.e("Async", "Failed");
				return false;
			}
		}
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);

			// Same convention as the train list: null means a well-formed route came back, and
			// only then are the four action buttons shown.
			if (result == null) { // then the async task worked!
				trainJson = json;
				dialogView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button5).setVisibility(View.VISIBLE);
				Log.e("Async", "List updated");
			}
			else {
				// On failure the spinner is hidden but the buttons stay hidden, so the dialog
				// offers no actions for this train.
				Toast.makeText(CurrentBooking.this, "Something went wrong", Toast.LENGTH_LONG).show();
				Log.e("Async", "List not updated");
			}
		}

	}
}
