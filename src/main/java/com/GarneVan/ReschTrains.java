/*
 * Shows a list of rescheduled trains and lets the user open a train's schedule, live status, seat
 * availability or fare screens. On start, ReschLoadTask calls fetchTrains on a background thread,
 * which turns each entry of the reply's "trains" array into a row map; onPostExecute then binds
 * those maps with showTrains. Tapping a row while online opens a dialog and starts RouteLoadTask,
 * which fetches that train's route. The dialog's four buttons stay hidden until the route reply
 * parses, and its text is stored in trainJson. Each button passes trainJson and the train number
 * to its activity. The click handler and RouteLoadTask share dialogView, trainJson and routeTask.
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
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReschTrains extends Activity {

	/**
	 * The last parsed "trains" array. Only fetchTrains reads it, within the same call.
	 */
	private JSONArray trainsArray = null;
	/**
	 * One map per train, keyed by the names that showTrains binds to row views. fetchTrains
	 * replaces the list at the start of each load, so the adapter holds the list from the latest
	 * fetch.
	 */
	private ArrayList<HashMap<String, String>> trains;
	/**
	 * Taken from the response's array length and reset to 0 before each load. A value of 0 after
	 * a successful load shows the empty message.
	 */
	private int trainCount;
	private ProgressBarCircularIndeterminate progressBar;
	/**
	 * The dialog from the latest row tap, replaced on each tap.
	 */
	AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * The view of the most recent dialog. RouteLoadTask reads this field in all three of its
	 * phases, so it must be assigned before the task is executed.
	 */
	private View dialogView;
	ActionBar actionBar;
	/**
	 * Copied from the tapped row's number and name views and written into the dialog.
	 */
	String trainNum;
	String trainName;
	ListAdapter adapter;
	/**
	 * The route reply from the last RouteLoadTask that finished without being cancelled. It is
	 * cleared on each tap and passed as "train_json" by all four dialog buttons.
	 */
	String  trainJson;
	NetworkChecker connection;
	/**
	 * The latest route task, kept so the next tap can cancel it.
	 */
	private RouteLoadTask routeTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.rs_trains);

		// Log the screen visit.
		Answers.getInstance().logContentView(new ContentViewEvent().putContentName(this.getClass().getSimpleName())
				.putContentType("Activity Visit").putContentId(this.getClass().getSimpleName()));

		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBar1);

		// Both stay hidden until ReschLoadTask.onPreExecute shows the progress bar. The empty
		// message appears only after a successful load with no trains.
		progressBar.setVisibility(View.GONE);
		findViewById(R.id.msg).setVisibility(View.GONE);
		new ReschLoadTask().execute();
	}

	/**
	 * Runs on the background thread and rebuilds trains from scratch. A failed request or bad
	 * JSON is logged and thrown on, so the task reports the failure.
	 */
	private void fetchTrains() throws JSONException {
		trains = new ArrayList<HashMap<String, String>>();

		try {
			List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
			params.add(new Pair<String, String>("app_version", "1.0"));
			params.add(new Pair<String, String>("api_key", ""));

			Log.d("request!", "starting");

			ApiClient api = new ApiClient();

			// A null reply is turned into a JSONException below, so "no reply" and "bad JSON"
			// share one failure path.
			String json = api.request(this.getResources().getString(R.string.resch), 2, params); 

			Log.d("resch_json!", "> " + json);

			if (json != null) {

				try {
					JSONObject jObj = new JSONObject(json);

					if (jObj != null) {
						// A missing "trains" key throws here and fails the load.
						trainsArray = jObj.getJSONArray("trains");
						// Each field below is read with getString, which throws if the key is
						// missing, so one incomplete entry fails the whole load.
						trainCount = trainsArray.length();
						     for (int i = 0; i < trainsArray.length(); i++) {
						     
						      JSONObject c = trainsArray.getJSONObject(i);
						     
						     
						      String trainNum = c.getString("train_num");
						      String fsCode = c.getString("fs_code");
						      String tsCode = c.getString("ts_code");
						      // Joins the two codes with a dash, e.g. fs_code "A" and ts_code "B"
						      // give "A-B".
						      String route = fsCode + "-" + tsCode;
						      String train_name =
						      c.getString("train_name");
						      String from_stn = c.getString("fs_name");
						      String to_stn = c.getString("ts_name");
						      String dateOfRun = c.getString("start_date");   
						      String run = "Dated : " + dateOfRun;
						      String departure_time = c.getString("start_date");
						      String arrival_time = c.getString("rs_date");
						      String duration = "";
						      // Prefixes the raw value, e.g. delay "30" gives "Delayed by 30".
						      // This is stored under "validity" and shown in the valid view.
						      String delay = "Delayed by " + c.getString("delay");
						     
						      HashMap<String, String> map = new HashMap<String, String>();
						     
						     
						      map.put("train_num", trainNum);
						      map.put("route", route);
						      map.put("train_name", train_name);
						      map.put("from_stn", from_stn);
						      map.put("to_stn", to_stn);
						      map.put("run", run);
						      map.put("dep_time", departure_time);
						      map.put("arr_time", arrival_time);
						      map.put("duration", duration);
						      map.put("validity", delay);
						     
						     
						      trains.add(map);
						     }
					}

					Log.e("UpdateJson", "Sucess");
				} catch (JSONException e) {

					Log.e("UpdateJson", "Failure1");
					throw e;
				}

			} else {
				// The catch below logs this exception and rethrows it.
				throw new JSONException("No response");
			}

		} catch (Exception e) {
			Log.e("UpdateJson", "Failure2");
			throw e;
		}

	}

	/**
	 * Runs on the UI thread from onPostExecute, after fetchTrains has filled trains. Each key in
	 * the from-array maps to the view id at the same position, e.g. "from_stn" to fscode and
	 * "dep_time" to fstime.
	 */
	private void showTrains() {
		ListView list = (ListView) findViewById(R.id.list);

		adapter = new SimpleAdapter(
				this, trains, R.layout.single_rs, new String[] { "train_num", "route", "train_name", "from_stn", "to_stn", "run", "dep_time", "arr_time", "validity" }, 
				new int[] { R.id.train_num, R.id.route, R.id.train_name, R.id.fscode, 
						R.id.tscode, R.id.runs, R.id.fstime, R.id.tstime, R.id.valid });

		list.setAdapter(adapter);


		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Cleared first, so a tap never carries the previous train's route.
				trainJson=null;
				connection = new NetworkChecker(getApplicationContext());

				// When offline, the code shows a toast and does not open a dialog or start a route
				// request.
				if(!connection.isConnected()){
					Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
				}else {

					// Reads the values that showTrains bound into this row.
					TextView tv = (TextView) view.findViewById(R.id.train_num);
					TextView name = (TextView) view.findViewById(R.id.train_name);

					trainNum = tv.getText().toString();
					trainName = name.getText().toString();

					LayoutInflater inflater = getLayoutInflater();
					// A fresh view is inflated on each tap. The assignment comes before
					// routeTask.execute() because RouteLoadTask's onPreExecute, which runs inside
					// execute(), hides this view's buttons.
					dialogView = inflater.inflate(R.layout.menu_dialog, null);

					dialogBuilder = new AlertDialog.Builder(ReschTrains.this);
					dialogBuilder.setView(dialogView);
					// Final because the four click listeners below read the train number from it
					// when clicked.
					final TextView trainNumText = (TextView) dialogView.findViewById(R.id.train_num);
					trainNumText.setText(trainNum);
					TextView trainNameText = (TextView) dialogView.findViewById(R.id.train_name);
					trainNameText.setText(trainName);

					// Its onPreExecute hides the four buttons before the dialog is shown. They
					// reappear only after the route request finishes.
					// A route still loading for an earlier, dismissed dialog is cancelled, so it
					// can neither show this dialog's buttons nor set trainJson.
					if (routeTask != null)
						routeTask.cancel(true);
					routeTask = new RouteLoadTask();
					routeTask.execute();

					Button schedule = (Button) dialogView.findViewById(R.id.button2);

					schedule.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Intent i = new Intent(getApplicationContext(),
									ScheduleActivity.class);
							i.putExtra("train_num", trainNumText.getText());
							i.putExtra("train_json",trainJson);
							// Method "2" is not "1", so ScheduleActivity.loadSchedule parses the
							// passed train_json instead of making its own request.
							i.putExtra("method","2");
							startActivity(i);
						}
					});

					Button LiveTracker = (Button) dialogView.findViewById(R.id.button3);

					LiveTracker.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Intent i = new Intent(getApplicationContext(),
									LiveTrain.class);
							i.putExtra("train_num", trainNumText.getText());
							i.putExtra("train_json",trainJson);
							startActivity(i);

						}
					});

					Button seatAvail = (Button) dialogView.findViewById(R.id.button4);

					seatAvail.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Intent i = new Intent(getApplicationContext(),
									AvailActivity.class);
							i.putExtra("train_num", trainNumText.getText());
							i.putExtra("train_json",trainJson);
							startActivity(i);

						}
					});

					Button fareEnquiry = (Button) dialogView.findViewById(R.id.button5);

					fareEnquiry.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							Intent i = new Intent(getApplicationContext(),
									FareEnquiry.class);
							i.putExtra("train_num", trainNumText.getText());
							i.putExtra("train_json",trainJson);
							startActivity(i);

						}
					});
					// show() builds and displays the dialog. RouteLoadTask may still be running,
					// so the buttons appear later.
					dialog = dialogBuilder.show();
				}

			}

		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's home button closes this screen.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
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


	/**
	 * The result is three-valued in use: null means success, false means an exception escaped.
	 * fetchTrains throws on a failed request or bad JSON, which takes the failure branch.
	 */
	private class ReschLoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset so that an empty message left over from an earlier load cannot be triggered.
			trainCount = 0;
			TextView tv=(TextView)findViewById(R.id.message);
			tv.setText("Fetching Data...");
			progressBar.setVisibility(View.VISIBLE);
			findViewById(R.id.msg).setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				fetchTrains();
				Log.e("doInBackground", "Success");
				return null;

			} catch (Exception e) {
				Log.e("doInBackground", "Failed");
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The message view is shown on both outcomes, with a different text for each.
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			if (result == null) {
				
				TextView tv=(TextView)findViewById(R.id.message);
				tv.setText("Rescheduled Trains");
				
				showTrains();

				// The list is bound even when it is empty, and the empty message is then shown
				// beneath it.
				if (trainCount == 0) {
					findViewById(R.id.msg).setVisibility(View.VISIBLE);
				}

			} else {
				Toast.makeText(ReschTrains.this, "Something went wrong",
						Toast.LENGTH_LONG).show();
				Log.e("Async", "List not updated");
				TextView tv=(TextView)findViewById(R.id.message);
				tv.setText("Something went wrong");
			}
			
			// Hidden on both outcomes, after the list or error text is in place.
			progressBar.setVisibility(View.GONE);

		}
	}
	
	/**
	 * Fetches one train's route for the dialog in dialogView and reveals its four buttons only
	 * when the reply is a JSON object. A null result means success and false means failure.
	 */
	public class RouteLoadTask extends AsyncTask<Void, Void, Boolean> {
		// The fetched route; trainJson takes it in onPostExecute, which a cancelled task skips.
		private String json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This progressBar1 is the one inside the dialog view, not the activity's progress
			// bar.
			dialogView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button4).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button5).setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Reads the train number from the dialog's text, which the click handler set
				// before executing this task.
				TextView numberView = (TextView) dialogView.findViewById(R.id.train_num);
				Log.e("Train_number",(String) numberView.getText());
				List<Pair<String, String>> urlParameters = new ArrayList<Pair<String, String>>();
				urlParameters.add(new Pair<String, String>("train_num",(String) numberView.getText()));
				urlParameters.add(new Pair<String, String>("app_version", "1.0"));
				urlParameters.add(new Pair<String, String>("api_key", ""));
				
				ApiClient api = new ApiClient();

			    // The route URL comes from a string resource.
			    String route = ReschTrains.this.getResources().getString(R.string.route);

			    // Building HTTP Method
			    json = 	api.request(route, 2, urlParameters);
				Log.e("Train_number", "> " + json);
				if (json != null) {
					// The reply is parsed only to check that it is a JSON object, and the parsed
					// object is discarded. Any well-formed object counts as success whatever its
					// contents.
					try {
						JSONObject jObj = new JSONObject(json);

					} catch (JSONException jsonE) {
						jsonE.printStackTrace();
						return false;
					}
				} else {
					return false;
				}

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
			// The dialog's spinner is hidden on both outcomes.
			dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
			// Null means a well-formed route came back. On false the buttons stay hidden, so
			// nothing can be opened from this dialog.
			if (result == null) {
				trainJson = json;
				dialogView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button5).setVisibility(View.VISIBLE);
				Log.e("Async", "List updated");
			} else {
				Toast.makeText(ReschTrains.this, "Something went wrong",
						Toast.LENGTH_LONG).show();
				Log.e("Async", "List not updated");
			}

		}
	}

}
