/*
 * Shows a train's station-by-station route and offers a button to its live status.
 * ScheduleLoadTask runs loadSchedule on a background thread. loadSchedule requests the route when
 * the "method" extra is "1" and otherwise parses the "train_json" extra. On response_code 200 it
 * builds one map per station and posts the train number, name and raw JSON into views. Its
 * onPostExecute then binds the list and reveals the header and the live button. That button reads
 * the number and JSON back out of those views to start LiveTrain. An ad banner is added to its
 * container when it first loads and is paused, resumed and destroyed with the activity.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ScheduleActivity extends Activity {

	private ArrayList<HashMap<String, String>> stations;
	/**
	 * Static, so it holds the number from the most recent loadSchedule run in any instance.
	 */
	public static String trainNumber;
	private JSONArray routeArray = null;
	private AdManager adHelper;
	private AdView adView;
	ActionBar ab;
	private LinearLayout adContainer;
	/**
	 * Guards the addView call so the ad view is added to the container at most once, because
	 * adding a view that already has a parent throws.
	 */
	private boolean adShown;
	private ProgressBar progressBar;
	NetworkChecker connection;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.schedule_result);
		// Log the screen visit.
		Answers.getInstance().logContentView(new ContentViewEvent().putContentName(this.getClass().getSimpleName())
				.putContentType("Activity Visit").putContentId(this.getClass().getSimpleName()));

		ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		adHelper = new AdManager();
		adView = adHelper.getAdView(this);
		adContainer = (LinearLayout) findViewById(R.id.adcontainer);
		// The container stays hidden until an ad has loaded.
		adContainer.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (!adShown) {
					adContainer.addView(adView);
					adContainer.setVisibility(View.VISIBLE);
					adShown = true;
				}
			}
		});
		adView.loadAd(adHelper.getAdRequest());

		// Method "3" sets a station-selection title and shows a toast.
		if("3".equals(getIntent().getStringExtra("method"))){
			setTitle("Select Station");
			findViewById(R.id.liveBtn).setVisibility(View.GONE);
			Toast.makeText(this, "Please select the station", Toast.LENGTH_LONG).show();
		}
		
		// The spinner, live button and header are hidden first. onPreExecute then shows the
		// spinner, and a successful load shows the header and button.
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.liveBtn).setVisibility(View.GONE);
		findViewById(R.id.header1).setVisibility(View.GONE);
		// Starting the task before the listener is set is fine, because onPostExecute runs on the
		// main thread only after onCreate returns.
		new ScheduleLoadTask().execute();
		
		
		Button live = (Button) findViewById(R.id.liveBtn);
		
		live.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				connection = new NetworkChecker(getApplicationContext());

				if(!connection.isConnected()){
					Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
				}else {

					// Reads the values that loadSchedule's 200 branch wrote into these views, so
					// LiveTrain receives the same JSON this screen parsed.
					String train_num = ((TextView)findViewById(R.id.train_num)).getText().toString();
					String trainJson = ((TextView)findViewById(R.id.jsonTxt)).getText().toString();
					Intent i = new Intent(getApplicationContext(),
							LiveTrain.class);
					i.putExtra("train_num", train_num);
					i.putExtra("train_json", trainJson );
					startActivity(i);
				}
			}
		});
	}

	/**
	 * Runs on the background thread, so all view updates go through runOnUiThread. Every response
	 * branch returns normally, so onPostExecute shows an empty list and the header even on error
	 * codes. No reply, or one that does not parse, throws, and the task reports the failure.
	 */
	public void loadSchedule() {	

		// A new list is made on each call, so stations never carry over from an earlier load.
		stations = new ArrayList<HashMap<String, String>>();

		Intent i = getIntent();
		// Getting Train number from previous activity
		trainNumber = i.getStringExtra("train_num");
		String number = trainNumber;

		String method = i.getStringExtra("method");
		String json=null;

		Log.e("train_num ", trainNumber);
		List<Pair<String, String>> urlParameters = new ArrayList<Pair<String, String>>();
		urlParameters.add(new Pair<String, String>("train_num", number));    
		urlParameters.add(new Pair<String, String>("app_version", "1.0"));
		urlParameters.add(new Pair<String, String>("api_key", ""));

		// Only "1" makes a network request. Any other value, including null or the "2" that
		// ReschTrains sends, uses the JSON passed in the intent.
		if("1".equals(method)){        	
			ApiClient api = new ApiClient();

			// Route URL to get train details
			String route = this.getResources().getString(R.string.route);

			// Building HTTP Method
			json = api.request(route, 2, urlParameters);
			Log.e("Fetched Json ","Online " + json);
		}else{

			json = i.getStringExtra("train_json");
			Log.e("Fetched Json","Offline " + json);
		}

		if (json != null) {
			try {
				JSONObject jObj = new JSONObject(json);
				if (jObj != null) {

					// getInt throws if response_code is missing, and the catch below turns that
					// into a failed load.
					int response_code = jObj.getInt("response_code");
					Log.e("Response code", Integer.toString(response_code));
					if (response_code == 200) {

						final String train_num = jObj.getString("train_num");
						final String train_name = jObj.getString("train_name");
						String type = jObj.getString("type");      
						routeArray = jObj.getJSONArray("route");
						// The first station's code is copied into every row as "origin". An empty
						// route array makes getJSONObject(0) throw, which fails the load.
						String origin = routeArray.getJSONObject(0).getString(
								"stn_code");
						for (int j = 0; j < routeArray.length(); j++) {
							JSONObject r = routeArray.getJSONObject(j);

							// Drops "Junction" and appends the code, e.g. "Alpha Junction" with
							// code "ALP" becomes "Alpha  (ALP)", keeping the space that stood
							// before the removed word.
							String stn_name = r.getString("stn_name").replace(
									"Junction", "")
									+ " ("
									+ r.getString("stn_code") + ")";
							String stn_code = r.getString("stn_code");
							String arrival_time = r.getString("arrival_time");
							String departure_time = r
									.getString("departure_time");
							String day = r.getString("day");
							String distance = r.getString("distance");
							HashMap<String, String> map = new HashMap<String, String>();

							map.put("origin", origin);
							map.put("name", stn_name);
							map.put("code", stn_code);
							map.put("arrival_time", arrival_time);
							map.put("departure_time", departure_time);
							map.put("day", day);
							map.put("distance", distance);
							stations.add(map);
						}
						// json is reassigned above, so it is copied to a final local that the
						// Runnable can capture.
						final String responseJson = json;
						// Posted from the background thread before the task returns, so this runs
						// on the UI thread ahead of onPostExecute.
						runOnUiThread(new Runnable() {
							public void run() {
								TextView num = (TextView) findViewById(R.id.train_num);
								num.setText(train_num);
								TextView json = (TextView) findViewById(R.id.jsonTxt);
								json.setText(responseJson);
								TextView name = (TextView) findViewById(R.id.train_name);
								name.setText(train_name);

							}
						});

					}else if(response_code == 1){
						
						final String message = jObj.getString("msg");
						runOnUiThread(new Runnable() {
							public void run() {

								findViewById(R.id.train_num).setVisibility(View.VISIBLE);
								TextView message_text = (TextView) findViewById(R.id.train_num);
								message_text.setText(message);
							}
						});
						
						
					}else if (response_code == 503) {

						runOnUiThread(new Runnable() {
							public void run() {

								findViewById(R.id.train_num).setVisibility(View.VISIBLE);
								TextView message_text = (TextView) findViewById(R.id.train_num);
								message_text.setText("Invalid train number.");
							}
						});


					} else {
						runOnUiThread(new Runnable() {
							public void run() {

								findViewById(R.id.train_num).setVisibility(View.VISIBLE);
								TextView message_text = (TextView) findViewById(R.id.train_num);
								message_text.setText("Something went wrong");
								
							}
						});
					}

				}
			} catch (JSONException jsonE) {
				jsonE.printStackTrace();
				// The checked exception is wrapped in an unchecked one because loadSchedule
				// declares none. doInBackground catches it and returns false.
				throw new IllegalStateException(jsonE);
			}
		} else {
			Log.e("JSON Data", "Didn't receive any data from server!");
			throw new IllegalStateException("Didn't receive any data from server!");
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Binds six keys to six views by position. "day" is shown in the duration view, and "code" is
	 * not bound.
	 */
	private void showSchedule() {

		ListView list = (ListView) findViewById(R.id.list);

		ListAdapter adapter = new SimpleAdapter(
				this, stations, R.layout.single_schedule, new String[] { "name", "arrival_time", "departure_time", "day", "distance", "origin" }, 
				new int[] { R.id.stn_name, R.id.arr_time, R.id.dep_time, R.id.duration, R.id.distance, R.id.origin });

		list.setAdapter(adapter);

	}

	// Back button to kill the activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before the activity itself.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is resumed after the activity and paused before it, following the activity's
		// lifecycle.
		adView.resume();
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	public class ScheduleLoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			// progressBar is assigned here, and onPostExecute uses it. AsyncTask runs onPreExecute
			// first, so it is set by then.
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setIndeterminate(true);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				loadSchedule();
				Log.e("Async", "Started");
				// null signals success and false signals failure, which onPostExecute checks with
				// result == null.
				return null;

			} catch (Exception e) {
				Log.e("Async", "Failed");
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == null) {
				showSchedule();
				findViewById(R.id.header1).setVisibility(View.VISIBLE);
				findViewById(R.id.liveBtn).setVisibility(View.VISIBLE);
				Log.e("Async", "List updated");
			} else {
				// On failure the error text goes into the train name view.
				TextView tv = (TextView) findViewById(R.id.train_name);
				tv.setText("Something went wrong..Check internet and try again");
				Toast.makeText(ScheduleActivity.this, "Something went wrong",
						Toast.LENGTH_LONG).show();
				Log.e("Async", "List not updated");
			}

			// The spinner is stopped and hidden on both outcomes.
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.GONE);

		}
	}

}
