/*
 * Looks up a ticket's PNR status from a web API, lists its passengers, keeps a history of
 * looked-up PNRs in a local PnrDatabase, and shows a banner ad once one loads. PnrStatusTask runs
 * fetchPnrStatus off the main thread. That method parses the JSON reply, fills passengerList and
 * posts the header views and save/food buttons through runOnUiThread, leaving responseCode and
 * responseMessage for onFetchResult to pick which view to show. HistoryLoadTask builds recentPnrs
 * through loadRecentPnrs and binds it with showRecentPnrs. A lookup reads the PNR from editText1,
 * so a tap on a history row fills that field before starting the task.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class PNRActivity extends Activity {


    /**
     * Outcome of the last lookup, written by fetchPnrStatus on the worker thread and read by
     * onFetchResult. 200 shows the results and 503 shows the server's error text. Other codes, a
     * parse error and a null reply are all stored as 500.
     */
    private int responseCode;
    private String responseMessage;
    /**
     * Rows for the passenger list, one map per passenger keyed sr, booking_status and
     * current_status. A new list replaces it at the start of each fetch.
     */
    private ArrayList<HashMap<String, String>> passengerList;
    private ProgressBar progressBar;
    /**
     * Rows for the history list, one map per stored PNR keyed pnr, doj, from_stn and to_stn to
     * match the view IDs bound in showRecentPnrs.
     */
    private ArrayList<HashMap<String, String>> recentPnrs;
    private ArrayList<PnrRecord> pnrRecords;
    private JSONArray passengersJson = null;
    private TextView messageView;
    Button saveButton;
    Button foodButton;
    NetworkChecker networkChecker;
    ActionBar actionBar;
    private LinearLayout adContainer;
    private AdView adView;
    /**
     * Set on the first onAdLoaded so that a later load does not add the same AdView to the
     * container a second time.
     */
    private boolean adShown;
    private AdManager adManager;
    /**
     * chartPrepared is 1 when the reply's chart_prepared is "N" and 2 otherwise. confirmStatus is
     * 1 for a W/L or RAC current status and 2 otherwise; it is rewritten for each passenger, so it
     * ends holding the last passenger's value.
     */
    private int chartPrepared, confirmStatus;
    private String travelDate;
    private String fromStation;
    private String toStation;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.pnr_layout);

        // analytics tracker
        Answers.getInstance()
                .logContentView(new ContentViewEvent().putContentName(this.getClass().getSimpleName()).putContentType("Activity Visit")
                        .putContentId(this.getClass().getSimpleName()));

        // action bar
        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // ad
        adManager = new AdManager();
        // The ad container stays hidden until the listener below receives a loaded ad, so no empty
        // space shows when no ad arrives.
        adView = adManager.getAdView(this);
        adContainer = (LinearLayout) findViewById(R.id.adcontainer);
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
        adView.loadAd(adManager.getAdRequest());

        // Progress and result areas start hidden; PnrStatusTask and the fetch's UI runnable make
        // them visible.
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        findViewById(R.id.display).setVisibility(View.GONE);
        messageView = (TextView) findViewById(R.id.msg_content);
        pnrRecords = new ArrayList<PnrRecord>();

       // History loads off the main thread, and showRecentPnrs binds the list once loadRecentPnrs
       // has filled recentPnrs.
       new HistoryLoadTask().execute();

        //trainSchedule
        ((Button) findViewById(R.id.button4)).setOnClickListener(new Button.OnClickListener() {
                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                                                         // Hides the soft keyboard before leaving. This uses
                                                                         // the window's token, as no view may have focus.
                                                                         inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);


                                                                         networkChecker= new NetworkChecker(getApplicationContext());
                                                                         if(!networkChecker.isConnected()){
                                                                             Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();

                                                                         }else{


                                                                             // textView1 holds the train number set by the last
                                                                             // successful lookup, and that number is what the
                                                                             // schedule screen receives.
                                                                             String tn = ((TextView)findViewById(R.id.textView1)).getText().toString();
                                                                             Intent i = new Intent(getApplicationContext(), ScheduleActivity.class);
                                                                             i.putExtra("train_num", tn);
                                                                             Log.e("train_num " ," tn" + tn);
                                                                             i.putExtra("method", "1");
                                                                             startActivity(i);


                                                                         }


                                                                     }

                                                                 }

        );




        // check PNR status
        Button btn = (Button) findViewById(R.id.button1);

        btn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                // Connectivity is checked before the task starts, so an offline tap only shows a
                // toast and leaves the views as they are.
                networkChecker= new NetworkChecker(getApplicationContext());
                if(!networkChecker.isConnected()){
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();

                }else{

                    new PnrStatusTask().execute();


                }
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's home arrow closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on PnrStatusTask's worker thread. It posts the PNR plus two fixed parameters to the URL
     * from the pnr string resource and parses the reply. Views are touched only inside
     * runOnUiThread; the rest of the outcome is left in responseCode and responseMessage. A doj
     * with fewer than two hyphens throws ArrayIndexOutOfBoundsException. That is not a
     * JSONException, so it reaches fetchInBackground's catch instead.
     */
    public void fetchPnrStatus() {

        passengerList = new ArrayList<HashMap<String, String>>();
        String pnr_no = ((EditText) findViewById(R.id.editText1)).getText().toString();

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>> ();
        params.add(new Pair<String, String>("pnr",pnr_no));
        params.add(new Pair<String, String>("app_version", "1.0"));
        params.add(new Pair<String, String>("api_key", ""));
        String url = getResources().getString(R.string.pnr);
        ApiClient client = new ApiClient();
        // A null response is handled in the final else branch as a busy server with code 500.
        String response = client.request(url, 2, params);

        Log.e("Response: ", "> " + response);

        if (response != null){

        try {

            JSONObject jObj = new JSONObject(response);

            // getInt and getString throw JSONException when a key is missing. That exception is
            // caught below and handled like a busy server.
            responseCode = jObj.getInt("response_code");
            String error = jObj.getString("error");
            Log.e("Response code", Integer.toString(responseCode));
            Log.e("error code", error);

            if (responseCode == 200) {


                final String pnr = jObj.getString("pnr");

                final String doj = jObj.getString("doj");
                String strdate = doj;
                String[] separated = strdate.split("-");
                // Reverses the hyphen-separated parts of doj, e.g. "aaaa-bb-cc" becomes
                // "cc-bb-aaaa".
                String date_dd=""+separated[2] + "-" + separated[1] + "-" + separated[0];
                final String date = date_dd.toString();

                final String tn = jObj.getString("train_num");
                final String tname = jObj.getString("train_name");
                final String class_t= jObj.getString("class").trim();
                final String chartStatus = jObj.getString("chart_prepared");
                if ("N".equals(chartStatus)) {
                    chartPrepared = 1;
                } else {
                    chartPrepared = 2;
                }

                // fn is the from-station name, shown in textView3, and fromStationCode its code, shown in
                // textView5.
                final String fn = jObj.getJSONObject("from_station").getString("name");
                final String toname = jObj.getJSONObject("to_station").getString("name");
                final String fromStationCode = jObj.getJSONObject("from_station").getString("code");


                passengersJson = jObj.getJSONArray("passengers");


                for (int i = 0; i < passengersJson.length(); i++) {
                    JSONObject c = passengersJson.getJSONObject(i);

                    String pn = "Passenger " + c.getString("sr");
                    String bs = c.getString("booking_status");
                    String currentStatus = c.getString("current_status");


                  if (currentStatus.startsWith("W/L") || currentStatus.startsWith("RAC")) {
                        confirmStatus = 1;
                    } else {
                        confirmStatus = 2;
                   }

                    // These keys must match the from-array in showPassengers for SimpleAdapter to
                    // fill each row.
                    java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
                    Log.d("sr",pn);
                    Log.d("booking_status",bs);
                    Log.d("current_status",currentStatus);

                    map.put("sr", pn);
                    map.put("booking_status", bs);
                    map.put("current_status", currentStatus);

                    passengerList.add(map);

                }

                Log.d("Train_name",jObj.getString("train_name"));
                Log.d("Train_No",jObj.getString("train_num"));
                Log.d("Date",jObj.getString("doj"));
                Log.d("Chart Status",jObj.getString("chart_prepared"));
                Log.d("Class",jObj.getString("class"));

                // Header fields and buttons are set on the main thread because this method runs on
                // a worker thread. The values are held in final locals so the runnable can read
                // them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.msg_content).setVisibility(View.GONE);
                        findViewById(R.id.display).setVisibility(View.VISIBLE); //visibility of title,details
                        // The save and food buttons stay hidden unless the countSaved check
                        // further down finds the PNR not yet saved.
                        findViewById(R.id.saveBtn).setVisibility(View.INVISIBLE); //visibility of Save Button
                        findViewById(R.id.food).setVisibility(View.INVISIBLE); //visibility of Order Buton
                        ((TextView)findViewById(R.id.pnr)).setText(pnr);
                        ((TextView)findViewById(R.id.travel_date)).setText(date);
                        ((TextView)findViewById(R.id.textView1)).setText(tn);
                        ((TextView)findViewById(R.id.textView3)).setText(fn);
                        ((TextView)findViewById(R.id.textView4)).setText(toname);


                        // save pnr
                        PnrDatabase pdata = new PnrDatabase(getApplicationContext());
                        // Stores the lookup, with its raw reply, under flag 0 only when it is not
                        // already there. The history list's delete also uses flag 0, while the
                        // save button below uses 1.
                        int recent_count = pdata.countRecent(pnr);

                        if (recent_count == 0) {
                            pdata.savePnr(pnr, date, response, fn, toname, 0);
                        }

                        ((TextView)findViewById(R.id.textView5)).setText(fromStationCode);
                        ((TextView)findViewById(R.id.from_stn)).setText(tname);
                        ((TextView)findViewById(R.id.textView7)).setText(chartStatus);
                        ((TextView)findViewById(R.id.textView6)).setText(class_t);

                        //Button show
                        int count = pdata.countSaved(pnr);

                        // A countSaved of 0 shows the save and food buttons and wires their
                        // listeners; otherwise both stay invisible.
                        if (count == 0) {
                            Log.e("Count: ", "> " + count);
                            findViewById(R.id.saveBtn).setVisibility(View.VISIBLE); //visibility of Save Button
                            findViewById(R.id.food).setVisibility(View.VISIBLE); //visibility of Order Button
                            saveButton = (Button) findViewById(R.id.saveBtn);
                            foodButton = (Button) findViewById(R.id.food);


                            // save pnr
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PnrDatabase pdata = new PnrDatabase(getApplicationContext());
                                    // Stores the PNR again under flag 1 and hides the button, so
                                    // it cannot be saved twice from this view.
                                    pdata.savePnr(pnr, date, response, fn, toname, 1);
                                    findViewById(R.id.saveBtn).setVisibility(View.GONE);
                                    Toast.makeText(PNRActivity.this, "PNR Saved into Ticket Wallet", Toast.LENGTH_LONG).show();
                                }
                            });

                            foodButton.setOnClickListener(new Button.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(getApplicationContext(), UrlWebView.class);
                                    // The PNR is appended as the last query parameter of the
                                    // food-ordering page.
                                    intent.putExtra("URL", "https://omitra.in/Services/FoodOnPnr.html?p_name=SampleApp&p_token=PARTNER_TOKEN&p_source=Web&pnr="+pnr);
                                    intent.putExtra("title", "Order Food in Train");
                                    intent.putExtra("foodUrl", true);
                                    startActivity(intent);

                                }
                            });


                        }
                    }

                });


            } else {
                // A 503 keeps the server's own error text for display. Any other code is set to
                // 500 with a fixed busy message, so onFetchResult only has to tell 200, 503 and
                // the rest apart.
                if (responseCode == 503) {

                    responseMessage = error;

                } else {
                    responseCode = 500;
                    responseMessage = "Indian Raiways server is busy. Please try later.";
                }
            }

        } catch (JSONException e) {
            // After a parse error fetchInBackground still returns null, so the outcome is set here
            // rather than left from an earlier lookup.
            e.printStackTrace();
            responseCode = 500;
            responseMessage = "Indian Railways server is busy. Please try later.";
        }


        } else {
                responseCode = 500;
                responseMessage = "Indian Railways server is busy. Please try later.";
            }


    }

    /**
     * Binds passengerList to the list using pnr_details rows. It is called on the main thread
     * after a 200 result, because fetchPnrStatus only fills the data.
     */
    private void showPassengers() {
        ListView list = (ListView) findViewById(R.id.list);

        SimpleAdapter adapter = new SimpleAdapter(this, passengerList,
                R.layout.pnr_details, new String[]{"sr", "booking_status",
                "current_status"}, new int[]{R.id.passenger,
                R.id.booked_status, R.id.current_status});
        list.setAdapter(adapter);
        list.setHorizontalScrollBarEnabled(true);
    }


    /**
     * Reads the stored PNRs and rebuilds recentPnrs from scratch, so deleted entries drop out. It
     * runs on HistoryLoadTask's worker thread and also on the main thread after a long-press
     * delete, which is why the empty-list message goes through runOnUiThread. An empty store
     * leaves recentPnrs empty, and showRecentPnrs still binds that empty list.
     */
    private void loadRecentPnrs() {


        List<PnrRecord> listRecent = new PnrDatabase(this).getRecentPnrs();

        recentPnrs = new ArrayList<HashMap<String, String>>();

        if (listRecent.size() == 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView) findViewById(R.id.message)).setText("No Recent PNRs");
                }
            });
        }

        for (int i = 0; i < listRecent.size(); i++) {

            listRecent.get(i).getId();

            String pnr = listRecent.get(i).getPnr();
            String doj = listRecent.get(i).getDoj();
            String fn = listRecent.get(i).getFromStn();
            String ton = listRecent.get(i).getToStn();




            HashMap<String, String> map = new HashMap<String, String>();
            map.put("pnr", pnr);
            map.put("doj", doj);
            map.put("from_stn", fn);
            map.put("to_stn", ton);

            recentPnrs.add(map);

        }


    }


    private void showRecentPnrs() {
        ListView list = (ListView) findViewById(R.id.list1);
        SimpleAdapter adapter = new SimpleAdapter(this, recentPnrs,
                R.layout.single_wallet, new String[]{"pnr", "doj",
                "from_stn", "to_stn"}, new int[]{R.id.pnr_num, R.id.doj,
                R.id.from, R.id.to});

        list.setAdapter(adapter);

        list.setHorizontalScrollBarEnabled(true);

        // A long press deletes the row's PNR from the flag-0 entries, then reloads and rebinds
        // synchronously on the main thread. Returning true stops a normal click from also firing.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PnrDatabase pnrdata = new PnrDatabase(getApplicationContext());
                String pnrVal = ((TextView) view.findViewById(R.id.pnr_num)).getText().toString();
                pnrdata.remove(pnrVal, 0);
                Toast.makeText(PNRActivity.this, "PNR has been deleted ", Toast.LENGTH_LONG).show();
                loadRecentPnrs();
                showRecentPnrs();
               pnrdata.close();
                return true;
            }
           
            });


        // A tap copies the PNR into editText1, because fetchPnrStatus reads the number from that
        // field, and then runs the same lookup as the check button.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pnrVal = ((TextView) view.findViewById(R.id.pnr_num)).getText().toString();
                ((EditText) findViewById(R.id.editText1)).setText(pnrVal);
                networkChecker= new NetworkChecker(getApplicationContext());
                if(!networkChecker.isConnected()){
                    Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();

                }else{

                    new PnrStatusTask().execute();


                }


            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen, but the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disables the check button and shows the spinner, runs fetchPnrStatus in doInBackground, then
     * restores the controls and picks a view in onPostExecute. The result is null when the fetch
     * completes and false when it throws, so a fetch that ends with an error code still returns
     * null.
     */
    public class PnrStatusTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            findViewById(R.id.button1).setClickable(false);
            findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            findViewById(R.id.history).setVisibility(View.GONE);

            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setIndeterminate(true);


        }

        /**
         * Returns null whenever fetchPnrStatus returns, even if it recorded an error code; it
         * returns false only when that method throws.
         */
        protected Boolean fetchInBackground(Void... voids) {

            try {
                fetchPnrStatus();

                Log.e("Async", "Started");
                return null;

            } catch (Exception e) {
                Log.e("Async", "Failed--->" + e.getMessage());
                return false;
            }

        }

        /**
         * This holds the task's onPostExecute work. On a null result, responseCode decides which
         * view is shown; on any other result a generic toast appears.
         */
        protected void onFetchResult(Boolean result) {
            super.onPostExecute(result);

            progressBar.setIndeterminate(false);
            findViewById(R.id.button1).setClickable(true);
            findViewById(R.id.progressBar1).setVisibility(View.GONE);




            if (result == null) {

                if (responseCode == 200) {
                    findViewById(R.id.msg_content).setVisibility(View.GONE);
                    findViewById(R.id.display).setVisibility(View.VISIBLE);
                    // The PNR shown here comes from the input field, not from the reply.
                    String pnr = ((EditText) findViewById(R.id.editText1)).getText().toString();
                    ((TextView) findViewById(R.id.pnr)).setText(pnr); // set pnr number
                    showPassengers(); // show passengers
                    PnrDatabase pnrdata = new PnrDatabase(getApplicationContext());
                    // Repeats the check made in the fetch's UI runnable. If that runnable has
                    // already stored the PNR, countRecent is no longer 0 and nothing is saved
                    // here.
                    int recent_count = pnrdata.countRecent(pnr);
                    Log.e("recent_count", Integer.toString(recent_count));
                    if (recent_count == 0) {
                        findViewById(R.id.saveBtn).setVisibility(View.VISIBLE);
                        pnrdata.savePnr(pnr,travelDate,pnr, fromStation, toStation,0);
                    }

                } else if (responseCode == 503) {
                    messageView.setText(responseMessage);
                    findViewById(R.id.msg_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.display).setVisibility(View.GONE);

                } else {
                    messageView.setText(responseMessage);
                    findViewById(R.id.msg_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.display).setVisibility(View.GONE);
                }

                Log.e("Async", "List updated");

            } else {
                Toast.makeText(PNRActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
            }

        }

        /**
         * doInBackground and onPostExecute delegate to the named helpers, which hold the actual
         * work.
         */
        protected Boolean doInBackground(Void... voids) {
            return fetchInBackground(voids);
        }

        protected void onPostExecute(Boolean result) {
            onFetchResult(result);
        }
        }

    // asynctask for loading history

    public class HistoryLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Uses the same convention as PnrStatusTask: null after loadRecentPnrs returns and false
         * if it throws. onLoadResult binds the list only on null.
         */
        protected Boolean loadInBackground(Void... v) {
            try {
                loadRecentPnrs();
                Log.e("Async2", "Started");
                return null;
            } catch (Exception e) {
                Log.e("Async2", "Failed");
                e.printStackTrace();
                return false;
            }
        }

        protected void onLoadResult(Boolean result) {
            super.onPostExecute(result);

            if (result == null) {
                showRecentPnrs();
                Log.e("Async2", "List updated");

            } else {
                Toast.makeText(PNRActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async2", "List not updated");
            }
        }

        protected Boolean doInBackground(Void... v) {
            return loadInBackground(v);
        }

        protected void onPostExecute(Boolean result) {
            onLoadResult(result);
        }
    }

    @Override
    protected void onDestroy() {
        // The AdView follows the activity lifecycle: it is destroyed here and resumed or paused in
        // the two methods below.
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


}
