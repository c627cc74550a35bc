/*
 * Shows a list of diverted trains, fetched from a server on a background task and turned into one
 * string map per train for a SimpleAdapter. Tapping a row while connected opens a dialog with the
 * train's number and name. It then starts RouteLoadTask to fetch that train's route and reveals
 * the four action buttons only once the route JSON has arrived. Each button opens another activity
 * with the number and the route JSON. Both tasks return a null Boolean for success and false for
 * failure, and they share trainList, divertedCount, dialogView and trainJson with the activity.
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

public class DivertedTrains extends Activity
{
	/**
	 * One map per diverted train, keyed by the names the adapter binds; loadDivertedTrains
	 * rebuilds it on the background thread and showTrainList reads it afterwards on the main
	 * thread.
	 */
	private ArrayList<HashMap<String, String>> trainList;
	/**
	 * Set to the length of the server's "trains" array, so it is 0 when the array is empty.
	 */
	private int divertedCount;
	private JSONArray trains = null;
	/**
	 * Taken from the text views of the tapped row, then copied into the dialog.
	 */
	String trainNum;
	private AlertDialog.Builder dialogBuilder;
	ListAdapter adapter;
	/**
	 * Route JSON for the train in the open dialog; each tap clears it, RouteLoadTask sets it on
	 * success, and every action button passes it as the "train_json" extra.
	 */
	String trainJson;
	String trainName;
	ActionBar actionBar;
	AlertDialog dialog;
	NetworkChecker connectionChecker;
	private ProgressBarCircularIndeterminate progressBar;
	private View dialogView;
	/**
	 * The latest route load, kept so that a new tap can cancel it.
	 */
	private RouteLoadTask routeTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diverted_trains);

		// Logs a content-view event that uses the class's simple name as both the content name and
		// the id.
		Answers.getInstance()
				.logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName())
				.putContentType("Activity Visit")
				.putContentId(getClass().getSimpleName()));

		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
		// With the home button enabled, a tap on it arrives in onOptionsItemSelected as
		// android.R.id.home.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.msg).setVisibility(View.GONE);
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBar1);
		// Both views start hidden; DivertedListTask.onPreExecute shows the progress bar while the
		// load runs.
		progressBar.setVisibility(View.GONE);

		// The list view gets an adapter only after this load succeeds, so it stays empty until
		// then.
		new DivertedListTask().execute();

	}

	private void loadDivertedTrains() throws JSONException
	{
		// The list is created before any request; a failed request or bad JSON is thrown on, so
		// the task reports the failure instead of an empty list.
		trainList = new ArrayList<HashMap<String, String>>();
		try
		{
			List<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
			params.add(new Pair<String, String>("app_version", "1.0"));
			params.add(new Pair<String, String>("api_key", ""));

			Log.d("request!", "starting");

			ApiClient apiClient = new ApiClient();
			String url = getResources().getString(R.string.diverted);
			String json  = apiClient.request(url, 2, params);

			Log.d("Diverted_json!", "> " + json);
			try
			{
				// Getting array of diverted trains
				if(json!=null)
				{
					JSONObject jsonobject = new JSONObject(json);
					if(jsonobject!=null){
						// getJSONArray throws JSONException if "trains" is missing or is not an
						// array, and that fails the whole load.
						trains = jsonobject.getJSONArray("trains");

						divertedCount = trains.length();

						// looping through All Diverted trains
						for(int i = 0; i < trains.length(); i++){
							JSONObject c = trains.getJSONObject(i);

							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							map.put("train_num", c.getString("train_num"));
							// From and to codes are joined with a hyphen; fs_code "ABC" and
							// ts_code "XYZ" give "ABC-XYZ".
							map.put("route", c.getString("fs_code") + "-" + c.getString("ts_code"));
							map.put("train_name", c.getString("train_name"));
							map.put("from_stn", c.getString("fs_name"));
							map.put("to_stn", c.getString("ts_name"));
							map.put("run", "Dated : " + c.getString("start_date"));
							// dep_time and arr_time are bound to fstime and tstime, so those views
							// show empty text; "duration" is not among the adapter's keys and is
							// never displayed.
							map.put("dep_time", "");
							map.put("arr_time", "");
							map.put("duration", "");
							map.put("validity", "Diverted from " + c.getString("diverted"));

							// adding HashList to ArrayList
							trainList.add(map);
						}
					}
					Log.e("UpdateJson", "Sucess");				

				}
				else
					throw new JSONException("No response");
			}
			catch(JSONException je)
			{
				Log.e("UpdateJson", "Failure1");
				// Rethrown after logging, so the outer catch logs a second time and doInBackground
				// still sees the failure.
				throw je;
			}
		}
		catch(Exception e)
		{
			Log.e("UpdateJson", "Failure2");
			throw e;
		}
	}

	private void showTrainList()
	{
		// Get listview
		ListView lv = (ListView) findViewById(R.id.list);

		// The key and id arrays pair up by position, nine each: "train_num" goes to R.id.train_num
		// and so on, down to "validity" going to R.id.valid.
		adapter = new SimpleAdapter(this, trainList,
				R.layout.single_cancel, new String[] { "train_num", "route", "train_name",
				"from_stn", "to_stn", "run", "dep_time", "arr_time",
				"validity" }, new int[] {R.id.train_num, R.id.route, R.id.train_name, R.id.fscode,
				R.id.tscode, R.id.runs, R.id.fstime, R.id.tstime, R.id.valid });

		lv.setAdapter(adapter);

		// listening to single list item on click
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Cleared on every tap so the route of a previously opened train is not carried
				// into this dialog.
				trainJson = null;		
				connectionChecker = new NetworkChecker(getApplicationContext());
				if (connectionChecker.isConnected() == false)
				{
					Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Number and name are read back from the row's own views rather than from
					// trainList.
					TextView m = (TextView) view.findViewById(R.id.train_num);
					TextView n = (TextView) view.findViewById(R.id.train_name);
					trainNum = m.getText().toString();
					trainName = n.getText().toString();

					LayoutInflater inflater = getLayoutInflater();
					// A fresh dialog view is inflated on each tap; RouteLoadTask works on
					// whichever view this field holds when its callbacks run.
					dialogView = inflater.inflate(R.layout.menu_dialog, null);

					dialogBuilder = new AlertDialog.Builder(DivertedTrains.this);
					dialogBuilder.setView(dialogView);
					final TextView dialogtrainNum = (TextView) dialogView.findViewById(R.id.train_num);
					dialogtrainNum.setText(trainNum);
					TextView dialogtrainNam = (TextView) dialogView.findViewById(R.id.train_name);
					dialogtrainNam.setText(trainName);

					// RouteLoadTask reads the train number from dialogView, so it must start after
					// the dialog's train_num text is set above. Its onPreExecute hides the action
					// buttons until the route has loaded.
					// A route still loading for an earlier, dismissed dialog is cancelled, so it can
					// neither show this dialog's buttons nor set trainJson.
					if (routeTask != null)
						routeTask.cancel(true);
					routeTask = new RouteLoadTask();
					routeTask.execute();

					final Button button2 = (Button) dialogView.findViewById(R.id.button2);
					button2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), ScheduleActivity.class);
							// getText returns a CharSequence, so the extra is stored as a
							// CharSequence rather than a String.
							intent.putExtra("train_num", dialogtrainNum.getText());
							intent.putExtra("train_json", trainJson);
							// Only the schedule button adds this "method" extra.
							intent.putExtra("method", "2");
							startActivity(intent);

						}
					});

					final Button button3 = (Button) dialogView.findViewById(R.id.button3);
					button3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), LiveTrain.class);
							intent.putExtra("train_num", dialogtrainNum.getText());
							intent.putExtra("train_json", trainJson);
							startActivity(intent);
						}
					});

					final Button button4 = (Button) dialogView.findViewById(R.id.button4);
					button4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), AvailActivity.class);
							intent.putExtra("train_num", dialogtrainNum.getText());
							intent.putExtra("train_json", trainJson);
							startActivity(intent);

						}
					});

					final Button button5 = (Button) dialogView.findViewById(R.id.button5);
					button5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), FareEnquiry.class);
							intent.putExtra("train_num", dialogtrainNum.getText());
							intent.putExtra("train_json", trainJson);
							startActivity(intent);

						}
					});

					// show() creates and displays the dialog in one call; the result is kept in
					// the dialog field.
					dialog = dialogBuilder.show();

				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: //respond to the action bar's Up/Home button
			// Finishing the activity returns to whatever screen started it.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both overrides only call through to the superclass.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	@Override  
	public void onStop() 
	{
		super.onStop();
	}

	// A null result means success; false means failure
	private class DivertedListTask extends AsyncTask<Void, Void, Boolean> 
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This is reset before each load so that an empty fetch leaves the count at 0, which
			// shows the msg view in onPostExecute.
			divertedCount = 0;
			((TextView) findViewById(R.id.message)).setText("Fetching Data...");
			progressBar.setVisibility(View.VISIBLE);
			findViewById(R.id.msg).setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void...params)
		{
			try {
				// loadDivertedTrains throws on a failed request or bad JSON, which returns false.
				loadDivertedTrains();
				// A null return is what onPostExecute treats as success.
				Log.e("doInBackground","Success");
				return null;
			} catch (Exception e) 
			{
				Log.e("doInBackground","Failed");

				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// The message view is shown for both outcomes, with different text.
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			if(success == null)
			{
				((TextView) findViewById(R.id.message)).setText("Diverted Trains");
				// Runs on the main thread, after trainList has been fully built in the background.
				showTrainList();
				// The msg view is shown only when the server's array was empty.
				if(divertedCount==0)
					findViewById(R.id.msg).setVisibility(View.VISIBLE);
			}
			else
			{
				// After a failure the list view keeps no adapter, so only the message and the
				// toast appear.
				Toast.makeText(DivertedTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
				Log.e("Async","List not updated");
				((TextView) findViewById(R.id.message)).setText("Something went wrong");
			}
			// The progress bar is hidden whatever the outcome.
			progressBar.setVisibility(View.GONE);

		}
	}

	// Loads the route of the selected train while the dialog is shown; null result means success
	public class RouteLoadTask extends AsyncTask<Void, Void, Boolean>
	{
		// The fetched route; trainJson takes it in onPostExecute, which a cancelled task skips.
		private String json;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog's own spinner shows while the buttons are hidden; onPostExecute hides it
			// again.
			dialogView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button4).setVisibility(View.GONE);
			dialogView.findViewById(R.id.button5).setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The number comes from the dialog's text view, which the click handler fills
				// before executing this task.
				TextView dialogTrainNo = (TextView) dialogView.findViewById(R.id.train_num);
				Log.e("Train_number",(String) dialogTrainNo.getText());

				List<Pair<String, String>> requestParams = new ArrayList<Pair<String,String>>();
				// The train number goes first, followed by the same two parameters that the list
				// request sends.
				requestParams.add(new Pair<String, String>("train_num", (String) dialogTrainNo.getText()));
				requestParams.add(new Pair<String, String>("app_version", "1.0"));
				requestParams.add(new Pair<String, String>("api_key", ""));

				ApiClient apiClient  = new ApiClient();
				String url = getResources().getString(R.string.route);

				// Kept in the task; onPostExecute hands it to trainJson and shows the buttons.
				json  = apiClient.request(url, 2, requestParams);
				Log.e("Train_number", "> " + json);
				// Success requires both a non-null response and text that parses as a JSON object;
				// the parsed object itself is thrown away.
				if(json != null)
				{
					try {

						// only checks that the response is valid JSON
						JSONObject jsonObj = new JSONObject(json);

					}
					catch(JSONException e)
					{
						e.printStackTrace();
						return false;
					}
				}
				else
					return false;

				Log.e("Async","Started");
				return null;
			} catch (Exception e) {
				// Any exception from the view lookup, the request or the cast also gives false.
				Log.e("Async","Failed");
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);
			// The spinner is hidden on either outcome; after a failure the buttons stay hidden, so
			// the dialog offers no action for that train.
			dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
			if(success == null)
			{
				// Only a successful load publishes the route, and only then are the buttons that
				// send it made visible.
				trainJson = json;
				dialogView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
				dialogView.findViewById(R.id.button5).setVisibility(View.VISIBLE);
				Log.e("Async","List updated");
			}
			else
			{
				Toast.makeText(DivertedTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
				Log.e("Async","List not updated");
			}


		}



	}
}
