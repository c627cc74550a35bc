/*
 * Shows seat availability for one train. The schedule JSON passed in the launching intent fills
 * the train header and the station spinners, and its class list picks the class options. A button
 * starts a background task that posts the chosen train, stations, class, quota and date to a
 * server and lists the per-date results. The worker-thread call fetchAvailability leaves its
 * outcome in shared fields (availList, statusCode, errorMessage, fromCode, toCode, quotaCode),
 * which onPostExecute reads to bind the list or show a message. A date picker rewrites the date
 * field, and a banner ad appears once it loads and follows the activity lifecycle.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailActivity extends Activity implements OnClickListener {

	private EditText dateField;
	private JSONArray routeJson = null;
	/**
	 * Declared but not read or written by the code here.
	 */
	private JSONArray stationArray = null, classesArray = null;
	private int classCount;
	private String trainNum;
	ActionBar actionBar;
	private String trainName, days, runDays;
	ListView listView;
	private int year, month, dayOfMonth;
	private Calendar calendar;
	private Spinner fromSpinner, toSpinner, classSpinner, quotaSpinner;
	private ArrayList<HashMap<String, String>> fromStations, toStations,
			availabilityRows;
	private boolean fromBooking;
	/**
	 * fromCode, toCode and quotaCode are captured by fetchAvailability and then handed to the list
	 * adapter. allClasses comes from the schedule JSON and decides which class options
	 * populateClassSpinner offers.
	 */
	private String firstClassCode, secondClassCode, fromCode, toCode, quotaCode,
			allClasses;
	private FetchAvailTask fetchTask;
	private ProgressBar progressBar;
	private List<AvailabilityItem> availList;
	private AvailabilityAdapter availAdapter;
	private String errorMessage;
	/**
	 * Holds 200 for success, 503 when the server sent its own error text, and 500 for every other
	 * failure. onPostExecute branches on it.
	 */
	private int statusCode;
	private AdView adView;
	private LinearLayout adContainer;
	private AdManager adHelper;
	/**
	 * Guards the ad listener so the ad view is added to its container at most once, even if
	 * onAdLoaded fires again on a later refresh.
	 */
	private boolean adShown;
	NetworkChecker networkChecker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen in a fixed order. The views are looked up first, then
		// loadTrainSchedule fills the station spinners and allClasses, and only then is
		// populateClassSpinner run, since it depends on allClasses.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avail_layout);

		Answers.getInstance().logContentView(
				new ContentViewEvent()
						.putContentName(getClass().getSimpleName())
						.putContentType("Activity Visit")
						.putContentId(getClass().getSimpleName()));

		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.ab_color)));

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.message).setVisibility(View.GONE);

		dateField = (EditText) findViewById(R.id.date);

		listView = (ListView) findViewById(R.id.list);

		adHelper = new AdManager();
		adView = adHelper.getAdView(this);
		adContainer = (LinearLayout) findViewById(R.id.adcontainer);
		// The ad container stays hidden until an ad actually loads, so a failed load leaves no
		// empty gap.
		adContainer.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (!adShown) {
					adContainer.addView(adView);
					adContainer.setVisibility(View.VISIBLE);
					adShown = true;
				}
			}
		});
		adView.loadAd(adHelper.getAdRequest());

		// These three fields also seed the date picker dialog, so it opens on today.
		calendar = Calendar.getInstance();
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);

		// set current date into textfield
		String string_month = (month + 1) + "";
		String string_day = dayOfMonth + "";

		// Pads to two digits to give the day-month-year text sent as the date parameter. Day 7
		// with month index 8 becomes "07-09-" followed by the year.
		if ((month + 1) < 10) {
			string_month = "0" + (month + 1);
		}

		if (dayOfMonth < 10) {
			string_day = "0" + dayOfMonth;
		}

		dateField.setText(string_day + "-" + string_month + "-" + year);

		dateField.setOnClickListener(this);

		fromSpinner = (Spinner) findViewById(R.id.from_list);
		toSpinner = (Spinner) findViewById(R.id.to_list);
		classSpinner = (Spinner) findViewById(R.id.class_list);
		quotaSpinner = (Spinner) findViewById(R.id.quota_list);

		availList = new ArrayList<AvailabilityItem>();

		findViewById(R.id.progressBar1).setVisibility(View.GONE);

		loadTrainSchedule();
		
		populateQuotaSpinner();
		populateClassSpinner();

		// Fetch availability on button click when a connection is available
		Button fetchButton = (Button) findViewById(R.id.btnSts);
		fetchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Connectivity is checked on each press. Offline presses only show a toast, and no
				// task is started.
				networkChecker = new NetworkChecker(getApplicationContext());
				if (networkChecker.isConnected() == false) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.err_no_internet),
							Toast.LENGTH_LONG).show();
				} else {
					// Check and call AsyncTask
					fetchTask = new FetchAvailTask();
					fetchTask.execute();
				}
			}
		});
	}

	private void populateQuotaSpinner() {
		// Fixed quota options. Only the code half is sent to the server as the quota parameter.
		List<StationOption> list1 = new ArrayList<StationOption>();
		
		list1.add(new StationOption("GN", "GENERAL"));
		list1.add(new StationOption("CK", "TATKAL"));
		list1.add(new StationOption("PT", "PREMIUM TATKAL"));
		list1.add(new StationOption("LD", "LADIES"));
		list1.add(new StationOption("SS", "LOWER BERTH"));
		list1.add(new StationOption("HP", "HANDICAPPED"));
		
		ArrayAdapter<StationOption> dataAdapter = new ArrayAdapter<StationOption>(this,
                android.R.layout.simple_spinner_item, list1);
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		quotaSpinner.setAdapter(dataAdapter);		
	}

	private void loadTrainSchedule() {
		// Position 0 is the fallback when a station passed in by the booking flow matches no route
		// entry.
		int posFrom = 0, posTo = 0;
		fromStations = new ArrayList<HashMap<String, String>>();
		toStations = new ArrayList<HashMap<String, String>>();
		String from = null, to = null;
		Intent i = null;
		List<StationOption> list = null;

		i = getIntent();
		String sch_json = i.getStringExtra("train_json");
		// When the screen is opened from the booking flow, the chosen from/to station labels and
		// the running-days text come in as extras. They are matched against the labels built
		// below.
		fromBooking = i.getBooleanExtra("trainBw", false);
		if (fromBooking == true) {
			from = i.getStringExtra("selectedFromStn");
			runDays = i.getStringExtra("runDays");
			to = i.getStringExtra("selectedToStn");
			Log.d("From To", from + " - " + to);
		}

		if (sch_json != null) {
			Log.d("sch_json", sch_json);
		}

		JSONObject json = null;

		// With no schedule JSON, no adapter is set on the station spinners. A later fetch then
		// fails on their empty selection and ends in the generic error path.
		if (sch_json != null) {
			try {
				json = new JSONObject(sch_json);
				if (json != null) {
					int response_code = json.getInt("response_code");
					Log.e("Response code", Integer.toString(response_code));
					if (response_code == 200) {
						trainNum = json.getString("train_num");
						trainName = json.getString("train_name");
						days = json.getString("days");
						// A null or absent classes value becomes an empty string, which makes
						// populateClassSpinner fall back to its default list.
						if (!json.isNull("classes"))
							allClasses = json.getString("classes");
						else
							allClasses = "";
						Log.d("all_classes", allClasses);
						json.getString("type");

						routeJson = json.getJSONArray("route");
						// Index of the last route stop, used as the default destination.
						int endPos = routeJson.length() - 1;
						list = new ArrayList<StationOption>();
						for (int pos = 0; pos < routeJson.length(); pos++) {
							JSONObject stn = routeJson.getJSONObject(pos);
							// Labels take the form "name (code)" with the word "Junction" removed.
							// For a booking-flow match to work, the passed labels must be built
							// the same way.
							String st_name = stn.getString("stn_name")
									.replace("Junction", "");
							String stn_name = st_name + " ("
									+ stn.getString("stn_code") + ")";
							// If a label occurs more than once on the route, the last occurrence
							// wins, because later matches overwrite the position.
							if (fromBooking == true) {
								if (from.equals(stn_name)) {
									Log.d("pass 1", "Pos " + pos + " "
											+ stn_name + "--" + from);
									posFrom = pos;
								}
								if (to.equals(stn_name)) {
									Log.d("pass 2", "Pos " + pos + " "
											+ stn_name + "--" + to);
									posTo = pos;
								}
							}
							String stn_code = stn.getString("stn_code");
							list.add(new StationOption(stn_code, stn_name));
						}

						runOnUiThread(new Runnable() {
							public void run() {
								((TextView) findViewById(R.id.train_num))
										.setText(trainNum);
								// A value of exactly "Daily" gives "Runs Daily"; anything else
								// gives "Runs on : " followed by the value.
								if ("Daily".equals(days)) {
									days = "Runs " + days;
								} else {
									days = "Runs on : " + days;
								}
								Log.d("Runnable", "Train Num " + trainNum);
								((TextView) findViewById(R.id.train_name))
										.setText(trainName);
								Log.d("Runnable", "Train Name " + trainName);
								actionBar.setTitle(trainNum + " " + trainName);
								// The booking flow's own running-days text takes precedence over
								// the schedule's days for the subtitle.
								if (fromBooking == true) {
									actionBar.setSubtitle(runDays);
								} else {
									actionBar.setSubtitle(days);
								}
							}
						});

						// One adapter is shared by both spinners, so both offer the same route
						// stops in route order.
						ArrayAdapter<StationOption> dataAdapter = new ArrayAdapter<StationOption>(
								this, android.R.layout.simple_spinner_item,
								list);

						dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						fromSpinner.setAdapter(dataAdapter);
						toSpinner.setAdapter(dataAdapter);

						if (fromBooking == true) {
							fromSpinner.setSelection(posFrom);
							toSpinner.setSelection(posTo);
						} else {
							// Without a booking selection, the range defaults to the whole route,
							// from the first stop to the last.
							fromSpinner.setSelection(0);
							toSpinner.setSelection(endPos);
						}

					} else if (response_code == 1) {
						// On response code 1, the server's message replaces the train number in
						// the header. A later fetch would read that message as the train number.
						final String message = json.getString("msg");
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.train_num).setVisibility(
										View.VISIBLE);
								((TextView) findViewById(R.id.train_num))
										.setText(message);
							}
						});
					} else if (response_code == 503) {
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
				// A parse failure part-way can leave some fields set and the spinners without an
				// adapter. Only the header shows the error.
				e.printStackTrace();
				((TextView) findViewById(R.id.train_num)).setText(getResources()
						.getString(R.string.err_unexpected));
			}
		} else {
			Log.e("JSON Data", "Didn't receive any data from server!");
		}
	}

	private void populateClassSpinner() {
		List<StationOption> list = new ArrayList<StationOption>();
		
		// The eight defaults are used only when the schedule gave no class list.
		if (allClasses == null || allClasses.isEmpty()) {
			list.add(new StationOption("SL", "CLASS-SL"));
			list.add(new StationOption("3A", "CLASS-3A"));
			list.add(new StationOption("2A", "CLASS-2A"));
			list.add(new StationOption("1A", "CLASS-1A"));
			list.add(new StationOption("CC", "CLASS-CC"));
			list.add(new StationOption("FC", "CLASS-FC"));
			list.add(new StationOption("3E", "CLASS-3E"));
			list.add(new StationOption("2S", "CLASS-2S"));
		} else {
			// The class list is colon-separated. "SL:3A:2A" gives three options, CLASS-SL,
			// CLASS-3A and CLASS-2A, each with its bare code.
			String[] allClassArray = allClasses.split(":");
			for (int i = 0; i < allClassArray.length; i++) {
				list.add(new StationOption(allClassArray[i], "CLASS-" + allClassArray[i]));
			}
		}
		
		ArrayAdapter<StationOption> dataAdapter = new ArrayAdapter<StationOption>(this,
                android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        classSpinner.setAdapter(dataAdapter);
	}

	public void fetchAvailability() {
		// The list is cleared before each fetch. A failed fetch therefore leaves it empty, not
		// showing results from an earlier fetch.
		availList.clear();
		// The train number is read back from the header text that loadTrainSchedule set, not from
		// the trainNum field.
		String tnum = ((TextView) findViewById(R.id.train_num)).getText()
				.toString();
		// If a spinner has no adapter, the selection is null, and the NullPointerException escapes
		// to doInBackground, which reports failure.
		StationOption fStation = (StationOption) fromSpinner.getSelectedItem();
		fromCode = fStation.getCode();
		StationOption tStation = (StationOption) toSpinner.getSelectedItem();
		toCode = tStation.getCode();
		
		StationOption clsP = (StationOption) classSpinner.getSelectedItem();
		String classCode = clsP.getCode();
		
		StationOption qtaP = (StationOption) quotaSpinner.getSelectedItem();
		quotaCode = qtaP.getCode();
		
		String date = ((EditText) findViewById(R.id.date)).getText().toString();

		String url = getResources().getString(R.string.get_avail);
		
		availabilityRows = new ArrayList<HashMap<String, String>>();

		List<Pair<String, String>> postParameters = new ArrayList<Pair<String, String>>();
		postParameters.add(new Pair<String, String>("api_key", ""));
		postParameters.add(new Pair<String, String>("app_version", "1.0"));
		postParameters.add(new Pair<String, String>("class", classCode));
		postParameters.add(new Pair<String, String>("date", date));
		postParameters.add(new Pair<String, String>("fscode", fromCode));
		postParameters.add(new Pair<String, String>("tscode", toCode));
		postParameters.add(new Pair<String, String>("quota", quotaCode));
		postParameters.add(new Pair<String, String>("tnum", tnum));

		ApiClient apiClient = new ApiClient();
		// Returns the raw response body. A null here is treated like any other failure, with
		// status 500.
		String avail_json = apiClient.request(url, 2, postParameters);

		Log.d("Avail json!", " -->" + avail_json);

		JSONObject json = null;

		if (avail_json != null) {
			try {
				json = new JSONObject(avail_json);
				int response_code = json.getInt("response_code");
				if (response_code == 200) {
					statusCode = 200;
					json.getString("class_name1");

					// A class count above 1 means each availability entry also carries class_2
					// data for a second class code.
					classCount = json.getInt("class_count");
					firstClassCode = json.getString("class_code1");
					// With a single class, class_2 is never read and secondClassCode holds "-".
					if (classCount > 1) {
						secondClassCode = json.getString("class_code2");
					} else {
						secondClassCode = "-";
					}
					
					JSONArray avail_array = json
							.getJSONArray("availability_status");

					// Each entry gives one list item per class for its date. With two classes,
					// three dates produce six items, interleaved class 1 then class 2.
					for (int i = 0; i < avail_array.length(); i++) {
						JSONObject availObject = avail_array.getJSONObject(i);

						String date_string = availObject.getString("date");

						String record1 = availObject.getString("class_1");
						String bookingType1 = "BOOK TRAIN";
						String bookingType2 = "BOOK TRAIN";

						// A case-insensitive match on "depart", "not" or "regret" marks the row
						// "BOOK FLIGHT"; any other text keeps "BOOK TRAIN". "REGRET/WL" becomes
						// "BOOK FLIGHT", while "AVAILABLE 45" stays "BOOK TRAIN".
						if (record1.toLowerCase().contains("depart")
								|| record1.toLowerCase().contains("not")
								|| record1.toLowerCase().contains("regret")) {
							bookingType1 = "BOOK FLIGHT";
						}
						AvailabilityItem avItem = new AvailabilityItem();
						avItem.setClassCode(firstClassCode);
						avItem.setAvailability(record1);
						avItem.setBookingType(bookingType1);
						avItem.setDate(date_string);
						availList.add(avItem);
						if (classCount > 1) {
							String record2 = availObject.getString("class_2");
							if (record2.toLowerCase().contains("depart")
									|| record2.toLowerCase().contains("not")
									|| record2.toLowerCase().contains("regret")) {
								bookingType2 = "BOOK FLIGHT";
							}
							AvailabilityItem avItem2 = new AvailabilityItem();
							avItem2.setClassCode(secondClassCode);
							avItem2.setAvailability(record2);
							avItem2.setBookingType(bookingType2);
							avItem2.setDate(date_string);
							availList.add(avItem2);
						}

					}
				} else if (response_code == 503) {
					// Only this code keeps the server's own error text for display.
					statusCode = 503;
					errorMessage = json.getString("error");
				} else {
					statusCode = 500;
					errorMessage = getResources().getString(R.string.err_503);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error after some entries were added keeps those items in availList. With
				// status 500, they are not shown.
				statusCode = 500;
				errorMessage = getResources().getString(R.string.err_503);
			}

		} else {
			statusCode = 500;
			errorMessage = getResources().getString(R.string.err_503);
			Log.e("JSON Data", "Didn't receive any data from server!");
		}
	}

	private void showAvailabilityList() {
		// Use the AvailabilityAdapter to show the elements in a ListView
		availAdapter = new AvailabilityAdapter(this, availList, fromCode, toCode, quotaCode);
		listView.setAdapter(availAdapter);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes the activity on Back before also passing the key on.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	// Associate date picker with this activity context
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, because the only dialog requested is id 0 from the date field. The
		// picker starts from the values taken in onCreate, since onDateSet only rewrites the text.
		return new DatePickerDialog(this, dateSetListener, year, month,
				dayOfMonth);
	}

	// Setup dateSetListener
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Uses the same two-digit padding as onCreate, so picked dates keep the day-month-year
		// form.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			String string_month = (selectedMonth + 1) + "";
			String string_day = selectedDay + "";

			if ((selectedMonth + 1) < 10) {
				string_month = "0" + (selectedMonth + 1);
			}

			if (selectedDay < 10) {
				string_day = "0" + selectedDay;
			}
			dateField
					.setText(string_day + "-" + string_month + "-" + selectedYear);
		}
	};

	protected void onDestroy() {
		// The ad view follows the activity lifecycle: it is paused and resumed with it and
		// destroyed before the activity goes.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		showDialog(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A still-running fetch is cancelled with interruption, so its onPostExecute does not run
		// against the closing screen.
		if (fetchTask != null
				&& fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
			fetchTask.cancel(true);
		}
	}

	public class FetchAvailTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Looked up when the task is constructed on the main thread, then reused by both UI
		 * callbacks.
		 */
		TextView messageView = (TextView) findViewById(R.id.message);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables the fetch button and hides the old list while the request runs.
			// onPostExecute restores both.
			findViewById(R.id.btnSts).setClickable(false);
			messageView
					.setText(getResources().getString(R.string.fetching_avail));
			findViewById(R.id.list).setVisibility(View.GONE);
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			// Kept in the activity field, which onPostExecute uses to stop and hide the spinner.
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setIndeterminate(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Returns null when fetchAvailability completes, including when it recorded a server
			// or parse error in statusCode. Returns false only when an exception escaped it.
			try {
				fetchAvailability();
				Log.e("Async", "Started");
			} catch (Exception e) {
				Log.e("Async", "Failed");
				return false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			// A null result means statusCode and errorMessage are valid. False means the fetch
			// threw, and a generic error is shown both in the message and as a toast.
			if (result == null) {
				if (statusCode == 200) {
					showAvailabilityList();
					messageView
							.setText(getResources().getString(R.string.SA));
					findViewById(R.id.list).setVisibility(View.VISIBLE);
				} else if (statusCode == 503) {
					messageView.setText(errorMessage);
				} else {
					messageView.setText(errorMessage);
				}
				Log.e("Async", "List updated");
			} else {
				messageView.setText(getResources()
						.getString(R.string.err_unexpected));
				Toast.makeText(
						AvailActivity.this,
						getResources().getString(R.string.err_unexpected),
						Toast.LENGTH_LONG).show();
				Log.e("Async", "List not updated");
			}
			// Runs on every outcome, so the progress spinner is always hidden and the button made
			// clickable again.
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);
			findViewById(R.id.btnSts).setClickable(true);
		}

	}

}
