/*
 * Searches trains by a typed string and lists both the matches and the recently used trains, then
 * sends a tapped train to one of four follow-up screens. A tap on the search button first checks
 * connectivity and then starts SearchTask. Its background step posts the query, parses the JSON
 * reply into searchResults and sets responseCode and errorMessage, which its UI step then reads to
 * bind the list and pick the status text. RecentTrainsTask, started from onCreate, reads saved
 * trains from PnrDatabase into recentTrains and binds them to a second list. Tapping a row in
 * either list records the train in the database, then routes on the launching intent's "option"
 * extra, falling back to a dialog of four choices.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainSearch extends Activity{
	/**
	 * Rows for the search list, keyed train_no, from_stn, to_stn, train_name and sch_json. The
	 * worker thread rebuilds them on each search, and the UI thread binds them only after the task
	 * finishes.
	 */
	private ArrayList<HashMap<String, String>> searchResults;
	/**
	 * Rows for the recent list, keyed train_num rather than train_no. A fresh list replaces this
	 * on each load, so an adapter built afterwards sees only the latest database contents.
	 */
	private ArrayList<HashMap<String, String>> recentTrains;
	PrefsHelper prefs;
	/**
	 * Set by fetchSearchResults and read by showSearchResult: 200 means success, 503 carries a
	 * server message, and 500 stands for any other code the reply carried.
	 */
	private int responseCode;
	/**
	 * Assigned only on the 503 and fallback paths, so after a 200 reply it keeps whatever an
	 * earlier search left.
	 */
	private String errorMessage;
	AlertDialog dialog;
	private ProgressBar progressBar;
	ActionBar actionBar;
	private AdManager adHelper;
	private int latestVersionCode;
	private String latestVersionFeatures;
	/**
	 * dialogView and dialogBuilder are replaced each time a row tap falls through to the choice
	 * dialog; dialog keeps the last one shown.
	 */
	private View dialogView;
	NetworkChecker networkChecker;
	private AlertDialog.Builder dialogBuilder;
	private InterstitialAd interstitial;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		
		// Records one content-view event per creation, named by the activity's simple class name.
		Answers.getInstance().logContentView(new ContentViewEvent().putContentName(this.getClass().getSimpleName()).putContentType("Activity Visit").putContentId(this.getClass().getSimpleName()));
		
		
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		prefs = new PrefsHelper(getApplicationContext());
		
		adHelper = new AdManager();
		interstitial=adHelper.getInterstitial(getApplicationContext());
		
		// The header, spinner and message stay hidden until a search has finished; SearchTask's UI
		// steps toggle them.
		findViewById(R.id.header1).setVisibility(View.GONE);
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.message).setVisibility(View.GONE);
		//Load Recent trains in async
		new RecentTrainsTask().execute(new Void[0]);
		
		
		
		Button searchButton = (Button) findViewById(R.id.button1);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Hides the keyboard so it doesn't cover the results, then checks connectivity
				// afresh on each tap. A search starts only while a network is up; otherwise a
				// toast explains why nothing happened.
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(
						TrainSearch.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				networkChecker=new NetworkChecker(getApplicationContext());
				if(!networkChecker.isConnected())
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_no_internet), Toast.LENGTH_LONG).show();
				
				else{
					new SearchTask().execute(new Void[0]);
				}
			}
		});


	}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Back finishes the activity and still passes the key on to the default handling.
		  switch(keyCode) {
		  case KeyEvent.KEYCODE_BACK:
			  finish();
			  break;
		  }
		 return super.onKeyDown(keyCode, event);
		}
	/**
	 * Runs on the SearchTask worker thread. Posts the text from editText1, with two fixed fields,
	 * to the get_trains URL through ApiClient, then parses the reply. On code 200 it stores the
	 * advertised version data in prefs under LTSData and copies each entry of trains into a
	 * five-key map. For example, a reply listing two trains gives a searchResults of size 2, in
	 * reply order.
	 */
	private void fetchSearchResults() {
		String searchString = ((EditText) findViewById(R.id.editText1)).getText().toString();			
		// Cleared before the request, so a failed search leaves an empty list rather than the
		// previous results.
		searchResults = new ArrayList<HashMap<String, String>>();
		List<Pair> pairs1 = new ArrayList<Pair>();
		pairs1.add(new Pair("search_string", searchString));
		pairs1.add(new Pair("app_version", "1.0"));
		pairs1.add(new Pair("api_key", ""));
		
		Log.d("Train search Request!", "starting");
		// request returns the reply body as a String, so this call waits for the server, which is
		// why it only runs off the UI thread.
		String response = new ApiClient().request(getResources().getString(R.string.get_trains), 2, pairs1);
		// A JSONException is rethrown, so a malformed reply or one missing a field makes the task
		// report failure.
		try {
			JSONObject jObject = new JSONObject(response);
			responseCode = jObject.getInt("response_code");
			Log.e("Response code", Integer.toString(responseCode));
			if (responseCode == 200) { //some value present

				latestVersionCode = jObject.getInt("latest_version_code");
				latestVersionFeatures = jObject.getString("new_features");
				// The default is written first, then the version code from the reply is stored
				// under the same key.
				prefs.putDefaultInt(this, "LTSData", "LatestVersionCode", 24);
				prefs.putString(this, "LTSData", "LatestVersionFeatures", latestVersionFeatures);
				prefs.putInt(this, "LTSData", "LatestVersionCode", latestVersionCode);
			

				// Each train must carry all five fields. One missing field aborts the whole parse,
				// the task reports failure, and no list is bound.
				JSONArray oArray = jObject.getJSONArray("trains");
				for (int i = 0; i < oArray.length(); i++) {
					
					JSONObject curTrain = oArray.getJSONObject(i);
					
					String train_name = curTrain.getString("train_name");
					String train_num = curTrain.getString("train_no");
					String from_stn = curTrain.getString("from_stn");
					String to_stn = curTrain.getString("to_stn");
					String json=curTrain.getString("sch_json");
					
					
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("train_no", train_num);
					data.put("from_stn", from_stn);
					data.put("to_stn", to_stn);
					data.put("train_name", train_name);
					data.put("sch_json", json);
					searchResults.add(data);

				}

			} else if(responseCode == 503) {
				errorMessage = jObject.getString("error");
			
			}
			else{
				// Any code other than 200 or 503 is folded into 500 with a message from resources,
				// so showSearchResult sees only these three values.
				responseCode = 500;
				errorMessage = getResources().getString(R.string.err_503);
			}
					} catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	@Override
	public void onRestart(){
		super.onRestart();
		// Runs each time the activity returns from the stopped state, for example after coming
		// back from a screen opened from a row; AdManager decides whether an ad is due.
		adHelper.showAdIfDue(getApplicationContext());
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		MenuInflater inflater= getMenuInflater();
		inflater.inflate(R.menu.help_menu, menu);
		// Returning true lets the inflated help menu be shown.
		return true;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		case R.id.menu_help:
			// The OK listener is empty; the dialog's positive button closes the dialog anyway.
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.help))
			.setMessage(getResources().getString(R.string.msg_help_ts))
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.show();
			handled = true;
			break;
		
		}

		// Items not matched above go to the default handling, so the return value reports whether
		// anything consumed the selection.
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	@Override
	public void onResume(){
		super.onResume();
		
	}
	@Override
	public void onPause(){
		super.onPause();
		
	}
	/**
	 * Drives one search: onPreExecute locks the button and clears the list, the worker thread runs
	 * fetchSearchResults, and the UI thread gets the outcome as null for success or false for
	 * failure.
	 */
	private class SearchTask extends AsyncTask<Object, Void, Object> {
			@Override
			protected Object doInBackground(Object... params) {
				// The cast holds because the task is started with execute(new Void[0]), which
				// passes that Void[] array itself as the varargs array; a plain Object[] argument
				// would fail here.
				return fetchSearchInBackground((Void[]) params);
			}/* Runs on the UI thread */
		@Override
			protected void onPostExecute(Object result) {
			showSearchResult((Boolean) result);

			}/* Runs on the UI thread before doInBackground() */
		@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Taps stop starting searches while this one writes the shared fields;
				// showSearchResult makes the button clickable again.
				findViewById(R.id.button1).setClickable(false);
				findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
				findViewById(R.id.message).setVisibility(View.INVISIBLE);
				findViewById(R.id.history).setVisibility(View.GONE);
				progressBar=(ProgressBar) findViewById(R.id.progressBar1);
	  			progressBar.setIndeterminate(true);
				ListView list = (ListView) findViewById(R.id.list);
				// Dropping the adapter empties the result list, so old results aren't shown beside
				// the spinner.
				list.setAdapter(null);
				
			}
	/**
	 * Returns null when fetchSearchResults completes and false on any exception, including the
	 * IllegalStateException wrapping a JSON error. showSearchResult treats null, not true, as
	 * success.
	 */
	protected Boolean fetchSearchInBackground(Void... nul) {

				try {
					fetchSearchResults();
					Log.e("Async", "Started");
				} catch (Exception e) {
					Log.e("Async", "Failed");
					return false;
				}
				return null;
			}
	protected void showSearchResult(Boolean b) {

				super.onPostExecute(b);
				TextView tv = (TextView) findViewById(R.id.message);
				findViewById(R.id.message).setVisibility(View.VISIBLE);

				// On success the list is bound even for the 503 and fallback codes, where
				// searchResults is empty. The old rows are replaced by nothing, and only the
				// message differs.
				if (b == null) {
					showSearchResults();
					if (responseCode == 200){		
						tv.setText(getResources().getString(R.string.msg_select_train));
					}
					else if (responseCode == 503) {
						tv.setText(errorMessage);
					}
					else {
						tv.setText(errorMessage);
					}
					Log.e("Async", "List updated");
				} else {

					tv.setText(getResources().getString(R.string.err_unexpected));
					Toast.makeText(TrainSearch.this, getResources().getString(R.string.err_unexpected), Toast.LENGTH_LONG)
							.show();
					Log.e("Async", "List not updated");
				}
				// Runs on both paths, so the spinner is cleared and the button re-enabled whether
				// or not the search worked.
				progressBar.setIndeterminate(false);
				progressBar.setVisibility(View.GONE);				
				findViewById(R.id.header1).setVisibility(View.VISIBLE);
				findViewById(R.id.button1).setClickable(true);
			}
	}
	/**
	 * Binds searchResults through the single_train layout, where the i-th key fills the i-th view
	 * id. sch_json is therefore written into the view type, from which the click handler reads it
	 * back.
	 */
	private void showSearchResults() {
		ListView list = (ListView) findViewById(R.id.list);
		SimpleAdapter adapter = new SimpleAdapter(this, searchResults,
			R.layout.single_train, new String[] { "train_no", "from_stn",
					"to_stn", "train_name", "sch_json" }, new int[] { R.id.train_num,
					R.id.from_stn, R.id.to_stn, R.id.train_name, R.id.type });
		list.setAdapter(adapter);
		

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapt, View view,
					int position, long id) {
				//Get the Values of departure and arrival
				final String train_num = ((TextView) view
						.findViewById(R.id.train_num)).getText().toString();
				final String train_name = ((TextView) view
						.findViewById(R.id.train_name)).getText().toString();
				final String from_code = ((TextView) view
						.findViewById(R.id.from_stn)).getText().toString();
				final String to_code = ((TextView) view
						.findViewById(R.id.to_stn)).getText().toString();
				// json and trainJson both hold the schedule JSON text that the adapter placed in
				// the type view.
				final String json=((TextView) view.findViewById(R.id.type)).getText().toString();
				final String trainJson=((TextView) view.findViewById(R.id.type)).getText().toString();
				// A train is stored only when no row with this number exists yet, so repeated taps
				// on the same train don't add it to the recent list twice.
				PnrDatabase db = new PnrDatabase(getApplicationContext());
				//Add the train in database for recent trains list
				
				if(db.getTrainCount(train_num)==0)
					db.addTrain(train_num, train_name, from_code, to_code, json);
				
				// The option extra from the launching intent picks the target: 1 schedule, 2 live
				// status, 3 availability, 4 fare. Each direct launch also sets method to 2.
				String method=getIntent().getStringExtra("option");
				Log.d("Screen!",method);
				
				
				if(method.equals("2")){
					Intent myIntent= new Intent(getApplicationContext(), LiveTrain.class);
					myIntent.putExtra("train_num", train_num);
					myIntent.putExtra("train_json", trainJson);
					myIntent.putExtra("method", "2");
					startActivity(myIntent);
				}
				else if(method.equals("4")){
					Intent myIntent= new Intent(getApplicationContext(), FareEnquiry.class);
					myIntent.putExtra("train_num", train_num);
					myIntent.putExtra("train_json", trainJson);
					myIntent.putExtra("method", "2");
					startActivity(myIntent);
				}
				else if(method.equals("3")){
					Intent myIntent= new Intent(getApplicationContext(), AvailActivity.class);
					myIntent.putExtra("train_num", train_num);
					myIntent.putExtra("train_json", trainJson);
					myIntent.putExtra("method", "2");
					startActivity(myIntent);
				}
				else if(method.equals("1")){
					Intent myIntent= new Intent(getApplicationContext(), ScheduleActivity.class);
					myIntent.putExtra("train_num", train_num);
					myIntent.putExtra("train_json", trainJson);
					myIntent.putExtra("method", "2");
					startActivity(myIntent);
				}
				else{
								
				    // Any other option shows a choice dialog with the train's number and name and
				    // one button per screen.
				    LayoutInflater inflater = getLayoutInflater();
				    dialogView = inflater.inflate(R.layout.menu_dialog, null);
				    dialogBuilder = new AlertDialog.Builder(TrainSearch.this);
				    dialogBuilder.setView(dialogView);
				    dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				    final TextView trainNum=((TextView)dialogView.findViewById(R.id.train_num));
				    trainNum.setText(train_num);
				    ((TextView)dialogView.findViewById(R.id.train_name)).setText(train_name);
				  
				    ((Button)dialogView.findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener(){
				    	
				    		@Override
							public void onClick(View arg0) {
				    			Intent myIntent= new Intent(getApplicationContext(), ScheduleActivity.class);
								// Reads the number back from the dialog's TextView, set just
								// above, and passes it as a CharSequence extra.
								myIntent.putExtra("train_num", trainNum.getText());
								myIntent.putExtra("train_json", trainJson);
								myIntent.putExtra("method", "2");
								startActivity(myIntent);
							}
				    	});
				    ((Button)dialogView.findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener(){
				    	
			    		@Override
						public void onClick(View arg0) {
			    			// Unlike the schedule button, the live, availability and fare buttons
			    			// add no method extra.
			    			Intent myIntent= new Intent(getApplicationContext(), LiveTrain.class);
							myIntent.putExtra("train_num", trainNum.getText());
							myIntent.putExtra("train_json", trainJson);
							startActivity(myIntent);
						}
			    	});
				    ((Button)dialogView.findViewById(R.id.button4)).setOnClickListener(new View.OnClickListener(){
				    	
			    		@Override
						public void onClick(View arg0) {
			    			Intent myIntent= new Intent(getApplicationContext(), AvailActivity.class);
							myIntent.putExtra("train_num", trainNum.getText());
							myIntent.putExtra("train_json", trainJson);
							startActivity(myIntent);
						}
			    	});
				    ((Button)dialogView.findViewById(R.id.button5)).setOnClickListener(new View.OnClickListener(){
				    	
			    		@Override
						public void onClick(View arg0) {
			    			Intent myIntent= new Intent(getApplicationContext(), FareEnquiry.class);
							myIntent.putExtra("train_num", trainNum.getText());
							myIntent.putExtra("train_json", trainJson);
							startActivity(myIntent);
						}
			    	});
				    // show() builds and displays the dialog, keeping the reference in dialog.
				    dialog=dialogBuilder.show();
				}
				return;
			}
		});
		return;
	}
	
	/**
	 * Follows the same null-or-false protocol as SearchTask: loadRecentTrains runs on the worker
	 * thread, and showRecentTrains binds the result on the UI thread. onPreExecute adds nothing.
	 */
	private class RecentTrainsTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// Started with execute(new Void[0]) in onCreate, so the Void[] cast holds as in
			// SearchTask.
			return loadRecentInBackground((Void[]) params);
		}/* Runs on the UI thread */
	@Override
		protected void onPostExecute(Object result) {
		showRecentResult((Boolean) result);

		}/* Runs on the UI thread before doInBackground() */
	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			
		}
	
	/**
	 * Returns null on success, and false after printing the stack trace of any exception from the
	 * database read.
	 */
	protected Boolean loadRecentInBackground(Void... nul) {

			try {
				loadRecentTrains();
				Log.e("Async2", "Started");
			} catch (Exception e) {
				Log.e("Async2", "Failed");
				e.printStackTrace();
				return false;
			}
			return null;
		}
		
		protected void showRecentResult(Boolean b) {

			super.onPostExecute(b);
			

			// A failure only shows a toast, and the recent list stays unbound.
			if (b == null) {
				showRecentTrains();	
				Log.e("Async2", "List updated");
			} else {

			
				Toast.makeText(TrainSearch.this, getResources().getString(R.string.err_unexpected), Toast.LENGTH_LONG)
						.show();
				Log.e("Async2", "List not updated");
			}
			
			
		}
	}
	
	/**
	 * Reads every saved train, closes the database before building the rows, and rebuilds
	 * recentTrains keyed by train_num. RecentTrainsTask calls it on the worker thread, and a
	 * long-click delete calls it on the UI thread.
	 */
	private void loadRecentTrains() {	
	
	
		PnrDatabase db=new PnrDatabase(this);
		db.open();
		List<SavedTrain> recentsList=db.getAllTrains();
		db.close();
		recentTrains=new ArrayList<HashMap<String, String>>();
	
		if(recentsList.size()==0){
	
			// The empty-list message is posted to the UI thread because this method may run on the
			// worker thread; when already on the UI thread, runOnUiThread runs it at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((TextView)findViewById(R.id.msg)).setText(getResources().getString(R.string.msg_no_recent_trains));
					
				}
			});
		}
		// Rows keep the order that getAllTrains returns.
		for(int i=0;i<recentsList.size();i++){
			recentsList.get(i).getId();
			String train_num=recentsList.get(i).getTrainNum();
			String train_name=recentsList.get(i).getTrainName();
			String from_stn=recentsList.get(i).getFromStn();
			String to_stn=recentsList.get(i).getToStn();
			String json=recentsList.get(i).getSchJson();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("train_num", train_num);
			data.put("train_name",train_name);
			data.put("from_stn", from_stn);
			data.put("to_stn", to_stn);
			data.put("sch_json",json);
			
			recentTrains.add(data);
	
	
		}
	
	
	}
	
	/**
	 * Binds recentTrains to list1 with the same row layout as the search results. The same view
	 * ids carry the same fields, so both click handlers read them the same way.
	 */
	private void showRecentTrains() {
		ListView list = (ListView) findViewById(R.id.list1);
		SimpleAdapter adapter = new SimpleAdapter(this, recentTrains, R.layout.single_train, new String[] { "train_num", "train_name","from_stn",
					"to_stn", "sch_json" }, new int[] {R.id.train_num, R.id.train_name, R.id.from_stn,
					R.id.to_stn, R.id.type, });

		
		list.setAdapter(adapter);
		list.setHorizontalScrollBarEnabled(true);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			 @Override
				public boolean onItemLongClick(AdapterView<?> adapter, View view,
						int pos, long id) {
				// Deletes by the number shown in the pressed row, then reloads and rebinds the
				// list on the UI thread, so the row disappears at once.
				PnrDatabase db=new PnrDatabase(getApplicationContext());
				String trainNum=((TextView)view.findViewById(R.id.train_num)).getText().toString();
				Log.e("deleting train num", trainNum);
				db.deleteTrain(trainNum);
				
			   
				Toast.makeText(TrainSearch.this, "Train info "+trainNum+" has been deleted ",Toast.LENGTH_LONG).show();
				
				loadRecentTrains();
				showRecentTrains();
				db.close();
				// Return true to consume the long click so the item click
				// listener is not called.
			    return true;
			   }
			
			
		});
		// Routes the same way as the search list's click handler. Recent trains usually exist in
		// the database already, so the count check then skips the insert.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapt, View view,
					int position, long id) {
				//Get the Values of departure and arrival
				final String train_num = ((TextView) view
						.findViewById(R.id.train_num)).getText().toString();
				final String train_name = ((TextView) view
						.findViewById(R.id.train_name)).getText().toString();
				final String from_code = ((TextView) view
						.findViewById(R.id.from_stn)).getText().toString();
				final String to_code = ((TextView) view
						.findViewById(R.id.to_stn)).getText().toString();
				final String json=((TextView) view.findViewById(R.id.type)).getText().toString();
				final String trainJson=((TextView) view.findViewById(R.id.type)).getText().toString();
				PnrDatabase db = new PnrDatabase(getApplicationContext());
				//Add the train in database for recent trains list
				
				if(db.getTrainCount(train_num)==0)
					db.addTrain(train_num, train_name, from_code, to_code, json);
				
				// The option extra again chooses the screen, with the same mapping as the search
				// list's handler.
				String method=getIntent().getStringExtra("option");
				Log.d("Screen!",method);
				
				
				if(method.equals("2")){
					Intent myIntent= new Intent(getApplicationContext(), LiveTrain.class);
					myIntent.putExtra("train_num", train_num);
					myIntent.putExtra("train_json", trainJson);
					myIntent.putExtra("method", "2");
					startActivity(myIntent);
				}
				else if(method.equals("4")){
					Intent myIntent= new Intent(getApplicationContext(), FareEnquiry.class);
					myIntent.putExtra("train_num", train_num);
					myIntent.putExtra("train_json", trainJson);
					myIntent.putExtra("method", "2");
					startActivity(myIntent);
				}
				else if(method.equals("3")){
					Intent myIntent= new Intent(getApplicationContext(), AvailActivity.class);
					myIntent.putExtra("train_num", train_num);
					myIntent.putExtra("train_json", trainJson);
					myIntent.putExtra("method", "2");
					startActivity(myIntent);
				}
				else if(method.equals("1")){
					Intent myIntent= new Intent(getApplicationContext(), ScheduleActivity.class);
					myIntent.putExtra("train_num", train_num);
					myIntent.putExtra("train_json", trainJson);
					myIntent.putExtra("method", "2");
					startActivity(myIntent);
				}
				else{
								
				    // Any other option shows the four-button choice dialog, built as for search
				    // results.
				    LayoutInflater inflater = getLayoutInflater();
				    dialogView = inflater.inflate(R.layout.menu_dialog, null);
				    dialogBuilder = new AlertDialog.Builder(TrainSearch.this);
				    dialogBuilder.setView(dialogView);
				    dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				    final TextView trainNum=((TextView)dialogView.findViewById(R.id.train_num));
				    trainNum.setText(train_num);
				    ((TextView)dialogView.findViewById(R.id.train_name)).setText(train_name);
				  
				    ((Button)dialogView.findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener(){
				    	
				    		@Override
							public void onClick(View arg0) {
				    			Intent myIntent= new Intent(getApplicationContext(), ScheduleActivity.class);
								myIntent.putExtra("train_num", trainNum.getText());
								myIntent.putExtra("train_json", trainJson);
								myIntent.putExtra("method", "2");
								startActivity(myIntent);
							}
				    	});
				    ((Button)dialogView.findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener(){
				    	
			    		@Override
						public void onClick(View arg0) {
			    			Intent myIntent= new Intent(getApplicationContext(), LiveTrain.class);
							myIntent.putExtra("train_num", trainNum.getText());
							myIntent.putExtra("train_json", trainJson);
							startActivity(myIntent);
						}
			    	});
				    ((Button)dialogView.findViewById(R.id.button4)).setOnClickListener(new View.OnClickListener(){
				    	
			    		@Override
						public void onClick(View arg0) {
			    			Intent myIntent= new Intent(getApplicationContext(), AvailActivity.class);
							myIntent.putExtra("train_num", trainNum.getText());
							myIntent.putExtra("train_json", trainJson);
							startActivity(myIntent);
						}
			    	});
				    ((Button)dialogView.findViewById(R.id.button5)).setOnClickListener(new View.OnClickListener(){
				    	
			    		@Override
						public void onClick(View arg0) {
			    			Intent myIntent= new Intent(getApplicationContext(), FareEnquiry.class);
							myIntent.putExtra("train_num", trainNum.getText());
							myIntent.putExtra("train_json", trainJson);
							startActivity(myIntent);
						}
			    	});
				    dialog=dialogBuilder.show();
				}
				return;
			}
		});
		return;
	}
}
