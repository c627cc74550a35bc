/*
 * Shows a train's live running status at a station and day the user picks, using train details
 * passed in through the launching intent's "train_json" extra. onCreate parses that JSON into the
 * action bar, the train number and name views and the station spinner, fills the day spinner with
 * three fixed options, and loads a banner ad. Pressing the status button starts a SpotDataTask:
 * fetchSpotData runs off the UI thread and fills statusList, responseCode and errorMessage.
 * showResult then runs on the UI thread, binds statusList to the list view and picks the message
 * to show from responseCode.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.gc.materialdesign.widgets.Dialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveTrain extends Activity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Kept hidden until the first ad loads, so an empty slot never takes space.
	 */
	private LinearLayout adContainer;
	private AdView adView;
	/**
	 * Guards addView so the ad view is added only once; adding a view that already has a parent
	 * throws IllegalStateException.
	 */
	private boolean adShown;
	private AdManager adHelper;

	NetworkChecker networkChecker;
	ActionBar actionBar;
	private Spinner stationSpinner, daySpinner;
	private ProgressBar progressBar;
	/**
	 * Written by fetchSpotData and read by showResult; loadTrainInfo declares its own local of the
	 * same name, so parsing the intent never changes this field.
	 */
	private int responseCode;
	/**
	 * trainNumber also ends the food-order link built in onOptionsItemSelected; it stays null
	 * unless the intent JSON had response code 200.
	 */
	private String trainNumber, trainName, errorMessage;
	/**
	 * Rows of two-entry maps with keys "key" and "value", rebuilt by each fetch and bound to the
	 * list by populateStatusList.
	 */
	private ArrayList<HashMap<String, String>> statusList;
	private JSONArray routeArray;
	/**
	 * Holds the most recent task, so onDestroy can cancel a fetch that is still running.
	 */
	private SpotDataTask spotTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spot_layout);

		// Track it!
		Answers.getInstance().logContentView(
				new ContentViewEvent().putContentName(getClass().getSimpleName())
						.putContentType("Activity Visit")
						.putContentId(getClass().getSimpleName()));

		stationSpinner = (Spinner) findViewById(R.id.stn_list);
		daySpinner = (Spinner) findViewById(R.id.day_list);
		stationSpinner.setOnItemSelectedListener(this);
		daySpinner.setOnItemSelectedListener(this);

		// The progress bar and message stay hidden until a fetch begins in onPreExecute.
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.message).setVisibility(View.GONE);

		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.ab_color)));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Advertisement
		adHelper = new AdManager();
		adView = adHelper.getAdView(LiveTrain.this);
		adContainer = ((LinearLayout) findViewById(R.id.adcontainer));

		// Shown only from onAdLoaded, once an ad is actually there.
		adContainer.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			// Adds the ad view to its container the first time this fires
			@Override
			public void onAdLoaded() {
				if (!adShown) {
					adContainer.addView(adView);
					adContainer.setVisibility(View.VISIBLE);
					adShown = true;
				}
			}

		});
		// The listener is attached before loadAd, so the first load result cannot be missed.
		adView.loadAd(adHelper.getAdRequest());

		// Both spinners must hold StationOption items, because fetchSpotData casts their selected
		// items to read the codes.
		setupDayList();
		loadTrainInfo();

		networkChecker = new NetworkChecker(getApplicationContext());

		// Only a warning; the screen is still built from the intent data with no network.
		if (!networkChecker.isConnected()) {

			Toast toast = Toast.makeText(getApplicationContext(), getResources()
					.getString(R.string.err_no_internet), Toast.LENGTH_LONG);
			toast.show();
		}

		final Button stsButton = (Button) findViewById(R.id.btnSts);

		stsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Connectivity is checked again on each click, since it may have changed after
				// onCreate.
				networkChecker = new NetworkChecker(getApplicationContext());

				if (!networkChecker.isConnected()) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.err_no_internet),
							Toast.LENGTH_LONG);
					toast.show();
				} else {

					// A new task is made for each click, because an AsyncTask instance can be
					// executed only once.
					spotTask = new SpotDataTask();
					spotTask.execute();
				}
			}
		});
	}

	/**
	 * Each option's code ("TD", "YS" or "TM") is what fetchSpotData sends as day_type; the label
	 * comes from string resources.
	 */
	private void setupDayList() {
		List<StationOption> dayList = new ArrayList<StationOption>();
		dayList.add(new StationOption("TD", getResources().getString(
				R.string.TD)));
		dayList.add(new StationOption("YS", getResources().getString(
				R.string.YS)));

		dayList.add(new StationOption("TM", getResources().getString(
				R.string.TM)));
		// Creating adapter for spinner
		ArrayAdapter<StationOption> dataAdapter = new ArrayAdapter<StationOption>(
				this, android.R.layout.simple_spinner_item, dayList);

		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		daySpinner.setAdapter(dataAdapter);
	}

	/**
	 * Outcomes follow response_code: 200 fills the title, views and station spinner; 1 shows the
	 * server's "msg"; 503 shows the invalid_train text; any other code shows err_unexpected. A
	 * JSONException is only printed, so a missing field leaves the screen partly filled.
	 */
	private void loadTrainInfo() {
		statusList = new ArrayList<HashMap<String, String>>();
		String json = getIntent().getStringExtra("train_json");

		if (json != null) {

			try {
				// Start parsing data
				JSONObject spotjson = new JSONObject(json);
				if (spotjson != null) {
					// A local variable, so the field used by showResult keeps its own value.
					int responseCode = spotjson.getInt("response_code");
					Log.e("Response code", Integer.toString(responseCode));
					if (responseCode == 200) {
						trainNumber = spotjson.getString("train_num");
						trainName = spotjson.getString("train_name");
						actionBar
								.setTitle(getResources().getString(
										R.string.running_status));
						actionBar.setSubtitle(trainNumber + " " + trainName);
						// Required field; its value is not used
						spotjson.getString("type");

						routeArray = spotjson.getJSONArray("route");
						List<StationOption> listSpinner = new ArrayList<StationOption>();

						for (int i = 0; i < routeArray.length(); i++) {
							JSONObject objRoute = routeArray.getJSONObject(i);
							// The label drops the word "Junction" and appends the code: "Central
							// Junction" with code "CJ" gives "Central  (CJ)", with two spaces,
							// because the space before the word stays.
							String stn_name = objRoute.getString("stn_name")
									.replace("Junction", "")
									+ " ("
									+ objRoute.getString("stn_code") + ")";
							String stn_code = objRoute.getString("stn_code");
							listSpinner.add(new StationOption(stn_code, stn_name));
						}
						// Called from onCreate on the UI thread, so the block runs at once.
						// fetchSpotData later reads train_num's text as the train number to send.
						runOnUiThread(new Runnable() {
							public void run() {
								((TextView) findViewById(R.id.train_num))
										.setText(trainNumber);
								((TextView) findViewById(R.id.train_name))
										.setText(trainName);
							}
						});
						// Creating adapter for spinner
						ArrayAdapter<StationOption> dataAdapter = new ArrayAdapter<StationOption>(
								this, android.R.layout.simple_spinner_item,
								listSpinner);

						// Drop down layout style - list view with radio button
						dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						// attaching data adapter to spinner
						stationSpinner.setAdapter(dataAdapter);

					} else if (responseCode == 1) {
						// Declared final so the Runnable below can capture it.
						final String msg = spotjson.getString("msg");
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.train_num).setVisibility(
										View.VISIBLE);
								((TextView) findViewById(R.id.train_num))
										.setText(msg);
							}
						});
					} else if (responseCode == 503) {
						// "503 service not available" error code

						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.train_num).setVisibility(
										View.VISIBLE);
								((TextView) findViewById(R.id.train_num))
										.setText(getResources().getString(
												R.string.invalid_train));
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.train_num).setVisibility(
										View.VISIBLE);
								((TextView) findViewById(R.id.train_num))
										.setText(getResources().getString(
												R.string.err_unexpected));
							}
						});
					}
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			Log.e("JSON Data", "Didn't receive any data from server!");
		}
	}

	/**
	 * A null result marks a fetch that finished without an exception, and false marks one that
	 * threw; showResult branches on exactly this.
	 */
	private class SpotDataTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Looked up when the task is built, which happens in the click handler on the UI thread.
		 */
		TextView statusText = ((TextView) findViewById(R.id.message));

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button stays unclickable until showResult, so fetches cannot overlap.
			findViewById(R.id.btnSts).setClickable(false);
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			statusText.setText(getResources().getString(
					R.string.fetching_data));
			findViewById(R.id.list).setVisibility(View.GONE);
			// The field is set here and later read by showResult, which AsyncTask always calls
			// after onPreExecute.
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setIndeterminate(true);

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// Any exception from fetchSpotData, of any kind, is turned into false.
				fetchSpotData();
				Log.e("Async", "Started");
				return null; // null marks success, false marks failure
			} catch (Exception e) {
				Log.e("Async", "Failed");
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After cancel, AsyncTask calls onCancelled instead of this method, so a task
			// cancelled in onDestroy never touches the views.
			showResult(result);
		}

		protected void showResult(Boolean result) {
			super.onPostExecute(result);

			findViewById(R.id.message).setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.VISIBLE);
			// When fetchSpotData got no JSON, responseCode and errorMessage keep the previous
			// fetch's values (0 and null before any fetch). Code 0 then falls into the last
			// branch.
			if (result == null) {

				populateStatusList();
				if (responseCode == 200) {
					statusText.setText(getResources().getString(
							R.string.LTS));
				} else if (responseCode == 503) {
					statusText.setText(errorMessage);
				} else if (responseCode == 999) {
					Dialog dialog = new Dialog(
							LiveTrain.this, "Attention", errorMessage);
					dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(),
									WebView.class);
							startActivity(i);
							finish();
						}
					});

					dialog.show();
				} else {
					// Also covers the 500 that fetchSpotData sets for unknown codes and parse
					// failures.
					statusText.setText(errorMessage);
				}

				Log.e("Async", "List updated");
			} else {
				statusText.setText(getResources().getString(
						R.string.err_unexpected));
				Toast.makeText(
						LiveTrain.this,
						getResources()
								.getString(R.string.err_unexpected),
						Toast.LENGTH_LONG).show();
				Log.e("Async", "List not updated");
			}
			// Runs after both branches, so the spinner always stops and the button is enabled
			// again.
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
			findViewById(R.id.btnSts).setClickable(true);
		}

	}

	/**
	 * Selections are only read when a fetch starts, so nothing happens on change.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Runs on the task's background thread. It reads the current train number and spinner codes,
	 * posts them through ApiClient and records the outcome in statusList, responseCode and
	 * errorMessage for showResult.
	 */
	private void fetchSpotData() {

		String trainNum = ((TextView) findViewById(R.id.train_num)).getText()
				.toString();
		String stn_code = ((StationOption) stationSpinner.getSelectedItem())
				.getCode();
		String dayCode = ((StationOption) daySpinner.getSelectedItem())
				.getCode();
		// A fresh list, so rows from an earlier fetch do not pile up.
		statusList = new ArrayList<HashMap<String, String>>();

		// Building request parameters
		List<Pair> args = new ArrayList<Pair>();
		args.add(new Pair("train_num", trainNum));
		args.add(new Pair("day_type", dayCode));
		args.add(new Pair("stn_code", stn_code));
		args.add(new Pair("app_version", "1.0"));
		args.add(new Pair("api_key", ""));
		Log.d("LiveTrain Request", "starting");
		String json = new ApiClient().request(
				getResources().getString(R.string.get_spot),
				2, args);
		Log.d("spot_json!", json);
		if (json != null) {

			try {
				JSONObject spotjson = new JSONObject(json);
				if (spotjson != null) {
					responseCode = spotjson.getInt("response_code");
					if (responseCode == 200) {
						JSONArray status = spotjson.getJSONArray("status");

						// Each status entry becomes one row, e.g.
						// {"key":"Arrival","value":"10:05"} becomes a map with "key"→"Arrival" and
						// "value"→"10:05".
						for (int i = 0; i < status.length(); i++) {
							JSONObject objSts = status.getJSONObject(i);
							String key = objSts.getString("key");
							String value = objSts.getString("value");

							HashMap<String, String> stsMap = new HashMap<String, String>();
							stsMap.put("key", key);
							stsMap.put("value", value);
							statusList.add(stsMap);
						}
					} else if (responseCode == 503) {
						// "503 service not available" error code
						errorMessage = spotjson.getString("error");
					} else if (responseCode == 999) {
						errorMessage = spotjson.getString("error");
					} else {
						// Unknown codes are folded into 500, so showResult shows the err_503 text
						// in its last branch.
						responseCode = 500;
						// "500 internal server error" response for unexpected
						// errors
						errorMessage = getResources().getString(
								R.string.err_503);
					}
				}

			} catch (JSONException e) {

				e.printStackTrace();

				// Rows added before the failing entry stay in statusList and are still shown by
				// populateStatusList.
				responseCode = 500; // "500 internal server error" response for
									// unexpected errors
				errorMessage = getResources().getString(
						R.string.err_unexpected);

			}
		} else {
			Log.e("JSON Data", "Didn't receive any data from server!");
		}
	}

	/**
	 * SimpleAdapter puts each row's "key" into tv1 and its "value" into tv2 of single_train_new; a
	 * new adapter replaces the old one on each call.
	 */
	private void populateStatusList() {
		ListView lv = (ListView) findViewById(R.id.list);
		ListAdapter adapter = new SimpleAdapter(this, statusList,
				R.layout.single_train_new, new String[] { "key", "value" },
				new int[] { R.id.tv1, R.id.tv2 });
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.live_train, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.food:
			// The train number is joined onto the link; if it is null, string concatenation
			// appends the text "null".
			Intent i = new Intent(getApplicationContext(), UrlWebView.class);
			i.putExtra(
					"URL",
					"https://omitra.in/Services/FoodOnPnr.html?p_name=PARTNER_NAME&p_token=PARTNER_TOKEN&p_source=Web"
							+ "&train_no=" + trainNumber);
			i.putExtra("title", "Order Food in Train");
			i.putExtra("foodUrl", true);
			startActivity(i);
			return true;
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called, and the key event is still passed on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		// A fetch still running is cancelled, so its result never reaches a destroyed screen.
		if (spotTask != null)
			spotTask.cancel(true);
		// Frees the ad view's resources along with the screen.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is resumed and paused along with the activity.
		adView.resume();
	}

	@Override
	public void onPause() {

		adView.pause();
		super.onPause();
	}
}
