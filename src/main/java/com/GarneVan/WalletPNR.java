/*
 * Shows one saved ticket from the JSON string passed in the "pnr_txt_json" extra. The screen has
 * header fields, a passenger list, a button that opens ScheduleActivity for the train and a button
 * that deletes the ticket from PnrDatabase. PnrLoadTask parses the JSON on a background thread;
 * from inside the parse it posts the header views and button listeners to the UI thread, then
 * binds passengerRows to the list in onPostExecute. A JSON error is caught inside the parse, so
 * the task still reports success and the list shows whatever passengers were read before the
 * error.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPNR extends Activity  {
	ActionBar actionBar;
	private JSONArray passengers = null;
	 
	 ImageButton deleteButton;
	 private ArrayList<HashMap<String, String>> passengerRows;
	 NetworkChecker netChecker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_pnr);
		
		Answers.getInstance()
        .logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName()).putContentType("Activity Visit").putContentId(getClass().getSimpleName()));
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
    	actionBar.setHomeButtonEnabled(true);
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	
    	new PnrLoadTask().execute();
    }
	
	/**
	 * Runs on the background thread and fills passengerRows. Errors other than JSON errors
	 * propagate to PnrLoadTask, which then shows a toast.
	 */
	public void loadPnrDetails()
	  {
		 // Created first, so showPassengers always gets a list, empty when the extra is missing or
		 // parsing stops before the passengers.
		 passengerRows = new ArrayList<HashMap<String, String>>();
		   
		    String pnrJson = null;
		    pnrJson = getIntent().getStringExtra("pnr_txt_json");
			 
		    Log.e("Response: ", "> " + pnrJson);

		 if(pnrJson != null)
		 {		         
		    try {
		    	

				JSONObject response = null;
				
				response = new JSONObject(pnrJson);
				
				if(response!=null)
				{
				// getInt and getString throw JSONException when a key is missing, which skips
				// everything below.
				int responseCode = response.getInt("response_code");
				String error = response.getString("error");
				Log.e("Response code", Integer.toString(responseCode));
				Log.e("error code", error);
				
				final String travelDate;
				final String trainNum;
				final String trainName;
				final String travelClass;
				final String chartPrepared;
				final String fromStationName;
				final String toStationName;
				final String fromStationLabel;
				final String pnr;
				
				// A JSON null under "error" reads back through getString as the text "null", so a
				// null error passes this test. Any other code or error leaves the header unfilled
				// and the passenger list empty.
				if(responseCode == 200 && "null".equals(error))
				{ 
				

					 pnr = response.getString("pnr");
					String date = response.getString("doj");
					// doj must split on '-' into at least three parts. Fewer parts throw
					// ArrayIndexOutOfBoundsException, which is not a JSONException, so it reaches
					// PnrLoadTask and the toast shows. With parts A-B-C the shown date is C-B-A.
					String[] dateSplit = date.split("-");
					
					 // Reverse the order of the date parts
					 travelDate = dateSplit[2]+"-"+dateSplit[1]+"-"+dateSplit[0];
					 travelDate.toString();
					 trainNum = response.getString("train_num");
					 trainName = response.getString("train_name");
					 // The class is trimmed for display; the log below prints it untrimmed.
					 travelClass = response.getString("class").trim();
					 chartPrepared  = response.getString("chart_prepared");
					 fromStationName = response.getJSONObject("from_station").getString("name");
					 toStationName = response.getJSONObject("to_station").getString("name");
					 // The station code, not its name, goes into the separate label view.
					 fromStationLabel = response.getJSONObject("from_station").getString("code");
			
					// Getting passengers node
					passengers = response.getJSONArray("passengers");
					// looping through all passengers
					        for (int i = 0; i < passengers.length(); i++) {
					            JSONObject p = passengers.getJSONObject(i);
					 
					            // The serial number gets a prefix, so an sr of 3 shows as
					            // "Passenger 3".
					            String sr = "Passenger "+p.getString("sr");
					            String bookedStatus = p.getString("booking_status");
					            String currStatus = p.getString("current_status");
					            HashMap<String, String> map = new HashMap<String, String>();

					           // putting values into the Hashmap
					            	map.put("sr", sr);
					            	map.put("booking_status", bookedStatus);
					            	map.put("current_status", currStatus);
					            
					            passengerRows.add(map);
					         }
					        
					        
					        Log.d("Train_name",response.getString("train_name"));
					        Log.d("Train_No",response.getString("train_num"));
					        Log.d("Date",response.getString("doj"));
					        Log.d("Chart Status",response.getString("chart_prepared"));
					        Log.d("Class",response.getString("class"));
					        //Set the views
					        runOnUiThread(new Runnable() {
					    		@Override
					    		public void run() {
					    			TextView pnrTxt=(TextView)findViewById(R.id.pnr);
					    			pnrTxt.setText(pnr);
					    			
					    			TextView travelDt=(TextView)findViewById(R.id.travel_date);
					    			travelDt.setText(travelDate);
					    			
					    			TextView trainNo=(TextView)findViewById(R.id.textView1);
					    			trainNo.setText(trainNum);
					    			
					    			TextView fromStn=(TextView)findViewById(R.id.textView3);
					    			fromStn.setText(fromStationName);
					    			
					    			TextView toStn=(TextView)findViewById(R.id.textView4);
					    			toStn.setText(toStationName);
					    			
					    			TextView fromStationCode=(TextView)findViewById(R.id.textView5);
					    			fromStationCode.setText(fromStationLabel);
					    			
					    			TextView trainDetails=(TextView)findViewById(R.id.from_stn);
					    			trainDetails.setText(trainName);
					    			
					    			TextView chartStatus=(TextView)findViewById(R.id.textView7);
					    			chartStatus.setText(chartPrepared);
					    			
					    			TextView cls_txt =(TextView)findViewById(R.id.textView6);
					    			cls_txt.setText(travelClass);
					    			
					    			// Assigned inside the Runnable, so the delete listener below
					    			// is attached on the UI thread.
					    			deleteButton = (ImageButton)findViewById(R.id.delBtn);
									
					    			
					    			Button schTrack=(Button)findViewById(R.id.button4);
					    			
					    			schTrack.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											// Connectivity is checked at click time, not when the
											// screen opens.
											netChecker = new NetworkChecker(getApplicationContext());

											if(!netChecker.isConnected())
											{
												Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
									        }
											
											else
											{
												// Reads the train number back from the view it was
												// written into above.
												TextView searchText=(TextView)findViewById(R.id.textView1);
												String trainNum= searchText.getText().toString();
												  Intent intent=new Intent(getApplicationContext(),ScheduleActivity.class);

												  intent.putExtra("train_num", trainNum);
												  Log.e("train_num ", " tn" + trainNum);
												  intent.putExtra("method", "1");
												  startActivity(intent);
											}
											
										}
					    			});
					    			
									
									deleteButton.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											
											PnrDatabase dbhandler = new PnrDatabase(getApplicationContext());
											// Deletes by the pnr parsed from this ticket's JSON.
											dbhandler.remove(pnr, 1);
											
											//Get image button again
							    			findViewById(R.id.delBtn).setVisibility(View.GONE);
											Toast.makeText(WalletPNR.this, "Ticket has been deleted ",
									                Toast.LENGTH_LONG).show();
											
											
											// A fresh Wallet reloads the saved list without this
											// ticket; finishing keeps this screen off the back
											// stack.
											Intent intent=new Intent(getApplicationContext(), Wallet.class);
											 
											 startActivity(intent);
											 finish();
										}
					    			});

					    		}
					    	});
				  
				  
					}
				}
			}catch (JSONException e) {
				// Caught here, so PnrLoadTask still returns null and the list is bound.
				e.printStackTrace();
			}
		
			
		}
		 else
     	 {
     		// Reached when the extra is missing; passengerRows stays empty.
     		Log.e("JSON Data", "Didn't receive any data from server!");
     	 }
	
		}
	private void showPassengers(){
    	
        
    	ListView listView=(ListView)findViewById(R.id.list);

  		//Creating SimpleAdapter
    	ListAdapter adapter = new SimpleAdapter(this, passengerRows,
    			R.layout.pnr_details, new String[] { "sr", "booking_status", "current_status" }, new int[] {R.id.passenger, R.id.booked_status, R.id.current_status });

    	listView.setAdapter(adapter);//Setting the SimpleAdapter to ListView
    	listView.setHorizontalScrollBarEnabled(true);

    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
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
    
    
    public class PnrLoadTask extends AsyncTask<Void, Void, Boolean> {
   	 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
 
        // Returns null on success, false on failure
        @Override
        protected Boolean doInBackground(Void... unused) {
           
            try {
                    
            	loadPnrDetails();
            	Log.e("Async","Started");
            } catch (Exception e) {
 
            	Log.e("Async","Failed");
                // Unlike Wallet's task, this one does not print the stack trace; only the "Failed"
                // log marks the error.
                return false;
            }
    		return null;
        }
 
 
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Only null leads to showPassengers; false, from an exception other than
            // JSONException, shows the toast.
            if (null == success) {
            	showPassengers();
                Log.e("Async", "List updated");
            } else {
                Toast.makeText(WalletPNR.this, "Something went wrong",
                        Toast.LENGTH_LONG).show();
                    Log.e("Async", "List not updated");
            }
        }
    }

}
