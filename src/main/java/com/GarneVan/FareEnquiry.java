/*
 * Shows one train's header and stops, lets the user pick stations, class, quota and travel date,
 * then requests a fare breakup and lists it. In onCreate, loadTrainData parses the train JSON from
 * the intent into the station spinners and sets classes, which populateClassSpinner then reads, so
 * that order matters. The submit button starts a FareTask, whose worker step fetchFareBreakup
 * fills fareRows, responseCode and errorMessage. onPostExecute reads those fields on the UI thread
 * and calls showFareList. The date field opens a managed DatePickerDialog whose listener writes
 * the picked date back as dd-MM-yyyy.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FareEnquiry extends Activity implements View.OnClickListener {

    private JSONArray fareArray = null;

    private ProgressBarCircularIndeterminate progressBar;
    NetworkChecker networkChecker;

    /**
     * One map per fare component, with the fare name under the key "date" and its amount under
     * "status". These keys must match the SimpleAdapter mapping in showFareList.
     */
    private ArrayList<HashMap<String, String>> fareRows;

    private ArrayList<HashMap<String, String>> stationList;
    private ArrayList<HashMap<String, String>> stationRows;

    /**
     * Assigned in the instance initializer at the end of the class, which runs at construction
     * before onCreate, so it is already set when onCreateDialog builds the picker.
     */
    private DatePickerDialog.OnDateSetListener dateListener;
    private EditText dateInput;
    private Calendar calendar;
    /**
     * The date at onCreate, with the month zero-based as Calendar gives it; onCreateDialog opens
     * the picker on these, and picking a date does not change them.
     */
    private int day, month, year;

    /**
     * Read from the "trainBw" extra; when true, the spinners preselect the stations named by the
     * extras instead of the first and last stops.
     */
    private boolean isTrainBetween;
    /**
     * classes holds colon-separated class codes from the train JSON, or "" when that key is JSON
     * null; it stays null when no 200 reply was parsed.
     */
    private String  trainNumber, trainName, runDays, classes;
    /**
     * The train's stops in order; stop i becomes spinner position i.
     */
    private JSONArray route = null;
    private JSONArray routeCache = null;

    private Spinner fromSpinner, toSpinner, classSpinner, quotaSpinner;

    /**
     * Written by fetchFareBreakup on the worker thread and read in onPostExecute, which AsyncTask
     * runs only after doInBackground has returned.
     */
    private int responseCode;
    private String errorMessage;

    ActionBar actionBar;

    private AdView adView;
    private AdManager adManager;

    private LinearLayout adContainer;
    /**
     * Guards against adding adView to the container twice if onAdLoaded fires again on a later
     * load, since a view can have only one parent.
     */
    private boolean adLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fare_layout);
        Answers mTracker = Answers.getInstance();
			// The class's simple name serves as both content name and content id.
			mTracker.logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName()).putContentType("Activity Visit").putContentId(getClass().getSimpleName()));
        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
		adManager = new AdManager();
        adView = adManager.getAdView(this);
        adContainer = (LinearLayout) findViewById(R.id.adcontainer);
        // Hidden until the first ad loads, so an empty ad area never takes space.
        adContainer.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!adLoaded) {
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                    adLoaded = true;
                }
            }
        });
        // The listener is set first so the callback for this first load is not missed.
        adView.loadAd(adManager.getAdRequest());
        // The message line stays hidden until a FareTask finishes.
        findViewById(R.id.message).setVisibility(View.GONE);

        dateInput = (EditText) findViewById(R.id.date);
        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        String formattedDay, formattedMonth;
        // Calendar months are zero-based; the field keeps that form for the date picker
        int displayMonth = month + 1;
        formattedDay = String.valueOf(day);
        formattedMonth = String.valueOf(displayMonth);
        // Zero-padding gives fixed widths: day 5 with month index 2 becomes "05-03" before the
        // year.
        if(displayMonth < 10 ) formattedMonth = "0" + displayMonth;
        if(day < 10) formattedDay = "0" + day;

        // This dd-MM-yyyy text is sent unchanged as the "date" request parameter.
        dateInput.setText(formattedDay + "-" + formattedMonth + "-" + year);
        dateInput.setOnClickListener(this);

        fromSpinner = (Spinner) findViewById(R.id.from_list);
        toSpinner = (Spinner) findViewById(R.id.to_list);
        classSpinner = (Spinner) findViewById(R.id.class_list);
        quotaSpinner = (Spinner) findViewById(R.id.quota_list);

        findViewById(R.id.progressBar1).setVisibility(View.GONE);

        // Must run before populateClassSpinner, which reads the classes value set here; otherwise
        // the default class list always shows.
        loadTrainData();// Loading Data
        populateClassSpinner();
        populateQuotaSpinner();
        Button submit = (Button) findViewById(R.id.btnSts);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked on each tap, and a new task is built each time because
                // an AsyncTask instance can be executed only once.
                networkChecker = new NetworkChecker(getApplicationContext());
                if (!networkChecker.isConnected()){
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
                }
                else{
                    new FareTask().execute();
                }
            }
        });
    }

    /**
     * The selected option's code (GN, CK or PT) is sent as the "quota" parameter.
     */
    private void populateQuotaSpinner()
    {
        List<StationOption> quotaList = new ArrayList<StationOption>();
        quotaList.add(new StationOption("GN","GN-GENERAL"));
        quotaList.add(new StationOption("CK","CK-TATKAL"));
        quotaList.add(new StationOption("PT","PT-PREMIUM TATKAL"));

        ArrayAdapter<StationOption> quotaAdapter = new ArrayAdapter<StationOption>(this, android.R.layout.simple_spinner_item, quotaList);
        quotaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quotaSpinner.setAdapter(quotaAdapter);
    }

    /**
     * With no class string, a fixed list of eight codes is offered; otherwise "ALL" comes first,
     * then one entry per colon-separated code, so "SL:3A" gives ALL, CLASS-SL and CLASS-3A. The
     * selected code is sent as "class".
     */
    private void populateClassSpinner()
    {
        List<StationOption> classList = new ArrayList<StationOption>();
        if(classes==null || classes.isEmpty())
        {
            classList.add(new StationOption("SL","CLASS-SL"));
            classList.add(new StationOption("3A","CLASS-3A"));
            classList.add(new StationOption("2A","CLASS-2A"));
            classList.add(new StationOption("1A","CLASS-1A"));
            classList.add(new StationOption("CC","CLASS-CC"));
            classList.add(new StationOption("FC","CLASS-FC"));
            classList.add(new StationOption("3E","CLASS-3E"));
            classList.add(new StationOption("2S","CLASS-2S"));
        }
        else
        {
            classList.add(new StationOption("ALL","ALL CLASSES"));
            String[] classCodes= classes.split(":");
            for (int i = 0; i < classCodes.length; i++)
            {
                classList.add(new StationOption(classCodes[i], "CLASS-" + classCodes[i]));
            }
        }
        ArrayAdapter<StationOption> classAdapter = new ArrayAdapter<StationOption>(this, android.R.layout.simple_spinner_item, classList);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classAdapter);
    }

    /**
     * Runs on the UI thread from onCreate. On a JSONException the stack trace is printed and the
     * station spinners are left without an adapter.
     */
    private void loadTrainData() {
        int  frmPos=0,toPos=0;
        String fromStn=null,toStn=null;

        stationList = new ArrayList<HashMap<String, String>>();
        stationRows = new ArrayList<HashMap<String, String>>();

        Intent intent = getIntent();
        isTrainBetween = intent.getBooleanExtra("trainBw", false);
        if(isTrainBetween) {
            // These must be in the same "name (CODE)" form that the loop below builds, since they
            // are matched by exact string equality.
            fromStn = intent.getStringExtra("selectedFromStn");
            toStn = intent.getStringExtra("selectedToStn");
            Log.d("From To", fromStn + " - " + toStn);
        }

        String train_json = intent.getStringExtra("train_json");

        if(train_json!=null)
            Log.d("sch_json", train_json);

        if (train_json != null) {
            try {
                JSONObject jsonObj = new JSONObject(train_json);

                if (jsonObj != null) {
                    // 200 fills the header and spinners; 1 shows the server's msg, 503 shows an
                    // invalid-number text and any other code a generic text, all in the train_num
                    // view.
                    final int  response_code = jsonObj.getInt("response_code");
                    Log.e("Response code", Integer.toString(response_code));
                    if (response_code == 200) {
                        trainNumber = jsonObj.getString("train_num");
                        trainName = jsonObj.getString("train_name");
                        runDays = jsonObj.getString("days");
                        if(!jsonObj.isNull("classes"))
                        {
                            classes = jsonObj.getString("classes");
                        }
                        else
                        {
                            classes = "";
                        }
                        Log.d("all_classes", " "+classes);
                        // The value is not kept, but getString throws JSONException when "type" is
                        // absent, which ends the load in the catch block.
                        jsonObj.getString("type");
                        route = jsonObj.getJSONArray("route");
                        // The default destination is the final stop; an empty route gives -1.
                        int lastIndex =route.length()-1;

                        List<StationOption> list = new ArrayList<StationOption>();

                        for (int i = 0; i < route.length(); i++) {
                            JSONObject j = route.getJSONObject(i);
                            String stn = "";
                            String stncode ="";
                            // Builds the spinner label by dropping "Junction": name "Abc Junction"
                            // with code "ABC" gives "Abc  (ABC)", with two spaces because the
                            // space before "Junction" stays.
                            stn += j.getString("stn_name").replace("Junction", "") + " (" +  j.getString("stn_code")  + ")"  ;
                            if(isTrainBetween ) {
                                // If no stop matches, the position stays 0; if several match, the
                                // last one wins.
                                if (fromStn.equals(stn)){
                                    frmPos = i;
                                    Log.d("pass 1", "Pos "+i+" " + stn + "--"+fromStn);
                                }
                                if (toStn.equals(stn)){
                                    toPos = i;
                                    Log.d("pass 2", "Pos "+i+" " + stn + "--"+toStn);
                                }

                            }
                            stncode = j.getString("stn_code");
                            list.add(new StationOption(stncode, stn));

                            Log.d("Stations", "done" + stncode +  " - " + stn);
                        }

                        // loadTrainData is already on the UI thread, so runOnUiThread runs this at
                        // once. runDays gets a prefix: "Daily" becomes "Runs Daily", anything else
                        // becomes "Runs on : " plus the days.
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                ((TextView)findViewById(R.id.train_num)).setText(trainNumber);
                                if("Daily".equals(runDays))
                                	runDays="Runs "+runDays;
                                else
                                	runDays="Runs on : "+runDays;
                                Log.d("Runnable", "Train Num " + trainNumber);
                                ((TextView)findViewById(R.id.train_name)).setText(trainName);
                                Log.d("Runnable", "Train Name " + trainName);
                                actionBar.setTitle(trainNumber + " " + trainName);
                                actionBar.setSubtitle(runDays);
                            }
                        });

                        // One adapter backs both spinners; each spinner keeps its own selection.
                        ArrayAdapter<StationOption> adapter1 = new ArrayAdapter<StationOption>(this, android.R.layout.simple_spinner_item, list);
                        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        fromSpinner.setAdapter(adapter1);
                        Log.d("Adapters", "Spinner 1 " + adapter1);
                        toSpinner.setAdapter(adapter1);
                        if(isTrainBetween) {
                            fromSpinner.setSelection(frmPos);
                            toSpinner.setSelection(toPos);
                        }else{
                            fromSpinner.setSelection(0);
                            // Without preselected stations, the whole journey from the first to
                            // the last stop is chosen.
                            toSpinner.setSelection(lastIndex);
                        }
                    }
                    else if (response_code == 1) {
                        final String msg = jsonObj.getString("msg");
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                findViewById(R.id.train_num).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.train_num)).setText(msg);
                            }
                        });
                    }
                    else if (response_code == 503) {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                findViewById(R.id.train_num).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.train_num)).setText("Invalid train number.");
                            }
                        });
                    }
                    else {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                findViewById(R.id.train_num).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.train_num)).setText("Something went wrong");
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
     * onPreExecute locks the button and shows progress, doInBackground calls fetchFareBreakup, and
     * onPostExecute shows the outcome and unlocks the button.
     */
    public class FareTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Initialized when the task is constructed, which happens on the UI thread inside the
		 * click handler.
		 */
		TextView messageView = (TextView)findViewById(R.id.message);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
			// While a task runs, the button cannot start another one.
			findViewById(R.id.btnSts).setClickable(false);
            messageView.setText("Fetching Data...");
            findViewById(R.id.list).setVisibility(View.GONE);
            // onPostExecute hides this bar, relying on this assignment; AsyncTask always calls
            // onPreExecute before onPostExecute.
            progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Returns null when fetchFareBreakup completes and false when it throws. Non-200 replies
         * also give null and are told apart later by responseCode.
         */
        protected Boolean doInBackground(Void... params){
            Boolean result = null;
            try {
                fetchFareBreakup();
                Log.e("Async", "Started");
            } catch (Exception e) {
                result = false;
                Log.e("Async", "Failed");
            }
            return result;
        }

        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.VISIBLE);
            // A null fare_json makes fetchFareBreakup throw, so no earlier responseCode is shown
            // for a request that got no reply.
            if (result == null) {

                // 200 lists the fares, 503 shows the server's error text, and 500 shows the
                // Class/Date/Quota hint. fetchFareBreakup sets 500 for any other code and for
                // unparseable JSON.
                if(responseCode == 200)
                {
                    messageView.setText("Fare Breakup");
                    showFareList();
                }
                else if(responseCode == 503)
                {
                    messageView.setText(errorMessage);
                }
                else
                {
                    messageView.setText("Something went wrong... \nCheck the Class/Date/Quota");
                }

                Log.e("Async", "List updated");
            }
            else
            {
                // Reached when no reply came or reading the selections threw.
                messageView.setText("Something went wrong..Please check your internet or try again later");
                Toast.makeText(FareEnquiry.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
            }
			progressBar.setVisibility(View.GONE);
			findViewById(R.id.btnSts).setClickable(true);
        }
    }

    /**
     * This runs on the worker thread and reads the views and spinner selections from there. It
     * throws if any spinner has no selected item or no reply comes, which FareTask reports as a
     * failure.
     */
    public void fetchFareBreakup() {

        // This is the text loadTrainData wrote into the header, which is the train number after a
        // 200 load.
        String train_no = ((TextView) findViewById(R.id.train_num)).getText().toString();
        String source_code = ((StationOption) fromSpinner.getSelectedItem()).getCode();
        String destination_code = ((StationOption) toSpinner.getSelectedItem()).getCode();
        String tclass = ((StationOption) classSpinner.getSelectedItem()).getCode();
        String quota = ((StationOption) quotaSpinner.getSelectedItem()).getCode();
        String date = ((EditText) findViewById(R.id.date)).getText().toString();

        // A fresh list on each call, so rows from an earlier query do not remain.
        fareRows = new ArrayList<HashMap<String, String>>();

        String fare_json = "";
        List<Pair> nameValuePairs = new ArrayList<Pair>();
        nameValuePairs.add(new Pair("app_version", "1.0"));
        nameValuePairs.add(new Pair("api_key", ""));
        nameValuePairs.add(new Pair("class", tclass));
        nameValuePairs.add(new Pair("date", date));
        nameValuePairs.add(new Pair("fscode", source_code));
        nameValuePairs.add(new Pair("tscode", destination_code));
        nameValuePairs.add(new Pair("quota", quota));
        nameValuePairs.add(new Pair("tnum", train_no));

        ApiClient apiClient = new ApiClient();

        String url = getResources().getString(R.string.get_fare);

        // The reply text, or null, which leads to the exception below.
        fare_json = apiClient.request(url, 2, nameValuePairs);

        Log.d("fare_json json!", " -->" + fare_json);

        if (fare_json != null) {
            try {
                JSONObject jsonObj = new JSONObject(fare_json);
                responseCode = jsonObj.getInt("response_code");
                // "error" is read even on success, so a reply without it goes through the catch
                // block and ends as 500.
                errorMessage = jsonObj.getString("error");

                Log.e("Response code", Integer.toString(responseCode));
                Log.e("error_msg", errorMessage);
                if (responseCode == 200) {
                    JSONArray fareBreakup = jsonObj.getJSONArray("fare_breakup");

                    // Each entry's fare_name and value become one list row.
                    for (int i = 0; i < fareBreakup.length(); i++) {
                        JSONObject f = fareBreakup.getJSONObject(i);
                        String title = f.getString("fare_name");
                        String status = f.getString("value");
                        HashMap<String, String> fareRow = new HashMap<String, String>();

                        fareRow.put("date", title);
                        fareRow.put("status", status);

                        fareRows.add(fareRow);
                    }
                }  else if (responseCode == 503) {
					errorMessage = jsonObj.getString("error");
				}
				else
				{
					// Any other code is folded into 500, so onPostExecute shows the generic hint
					// rather than this message.
					responseCode = 500;
					errorMessage = "Railways Server is little busy. Please try after sometime";
				}
            } catch (JSONException e) {
                e.printStackTrace();
				responseCode = 500;
				errorMessage = "Railways Server is little busy. Please try after sometime";
            }

        } else {
            Log.e("JSON Data", "Didn't receive any data from server!");
            throw new IllegalStateException("Didn't receive any data from server!");
        }
    }


    /**
     * Binds fareRows to the list through single_fare, showing "date" in tv1 and "status" in tv3.
     * It is called only from onPostExecute after a 200.
     */
    private void showFareList() {
        ListView listView = (ListView) findViewById(R.id.list);
        SimpleAdapter adapter = new SimpleAdapter(this, fareRows,
                R.layout.single_fare, new String[]{"date",
                "status"}, new int[]{R.id.tv1, R.id.tv3});


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up and Home close the screen without going back through any other activity.
                super.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key event is still passed to the superclass afterwards.
            FareEnquiry.super.finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    //For DatePicker

    @Override
    public void onClick(View v) {
        // Only the date field registers this listener (the submit button has its own), so every
        // call opens the date picker. showDialog creates dialog 0 through onCreateDialog once and
        // then reuses it.
        showDialog(0);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, and the picker opens on the day, month and year fields set in
        // onCreate.
        return new DatePickerDialog(this, dateListener, year, month, day);
    }

    protected void onDestroy() {
        // The ad view is released before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    public void onPause() {
        adView.pause();
        super.onPause();
    }

    {
        // The parameters shadow the day, month and year fields, so picking a date changes only the
        // text field.
        dateListener = new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String formattedDay, formattedMonth;
                // The picker's month is zero-based: month index 0 and day 7 give "07-01" followed
                // by the year.
                month = month + 1;
                formattedDay = String.valueOf(day);
                formattedMonth = String.valueOf(month);
                if(month < 10 )
                {
                    formattedMonth = "0"+month;
                }
                if(day < 10 )
                {
                    formattedDay = "0"+day;
                }
                dateInput.setText(formattedDay + "-" + formattedMonth + "-" + year);
            }
        };
    }
}
