/*
 * Lets the user pick a station, fetches the trains currently at that station from a server and
 * lists them, then offers follow-on screens for a tapped train. Choosing an autocomplete
 * suggestion or the recent-station button runs StationTask, whose worker thread calls fetchTrains.
 * fetchTrains leaves its results in the trains, response_code and error fields, and
 * StationTask.onPostExecute reads them on the UI thread to fill the list or show a message.
 * Tapping a row builds a menu dialog into dialogContent and runs RouteTask. RouteTask reads the
 * train number from that view, fetches the route and, on success, stores it in route_json, which
 * every dialog button passes on. Both tasks return null for success and false for failure.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.gc.materialdesign.widgets.Dialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStation extends Activity implements TextWatcher {
    /**
     * Set once the banner has been added to adContainer, so a later onAdLoaded does not add the
     * same view again; Android throws when a view that already has a parent is added.
     */
    private boolean adAdded;
    private AdManager adManager;
    private AutoCompleteTextView stationInput;
    private Button recentButton;
    SharedPreferences prefs;
    ActionBar actionBar;
    /**
     * Compared against the server's "response_code" field; REQUEST_FAIL responses carry their own
     * "error" text.
     */
    private static final int REQUEST_SUCCESS = 200;
    private static final int REQUEST_FAIL = 503;
    /**
     * Written by fetchTrains on the worker thread and read in StationTask.onPostExecute. Unknown
     * codes, parse failures and empty replies are all collapsed to 500.
     */
    private int response_code;
    /**
     * Message shown for any non-success outcome. It is the server's "error" text for REQUEST_FAIL
     * and MUR, and a string resource otherwise.
     */
    private String error;
    /**
     * Replaced on every fetch. Each map holds nine string fields keyed by their JSON names, and
     * showTrainList binds its rows by those same keys.
     */
    private ArrayList<HashMap<String, String>> trains;
    private ProgressBar progressBar;
    /**
     * Route JSON for the train in the open dialog. Each row tap resets it to null, and only a
     * RouteTask that succeeds sets it.
     */
    String route_json;
    private AlertDialog.Builder dialogBuilder;
    AlertDialog menuDialog;
    /**
     * View of the most recently built menu dialog. RouteTask finds the train number, progress bar
     * and buttons through it, so each row tap replaces it.
     */
    private View dialogContent;
    private AdView adView;
    private LinearLayout adContainer;
    NetworkChecker networkChecker;
    String train_num;
    String train_name;
    /**
     * A third server response code. On it the activity shows a dialog whose accept button opens
     * WebView and closes this screen.
     */
    private static final int MUR = 999;
    /**
     * Kept so that a task still loading an earlier dialog's route can be cancelled when a new row
     * is tapped.
     */
    private RouteTask routeTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_stn_layout);

        // Logs one content-view event per creation, named after this class.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(getClass().getSimpleName())
                .putContentType("Activity Visit")
                .putContentId(getClass().getSimpleName()));

        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        stationInput = ((AutoCompleteTextView) findViewById(R.id.actv));
        recentButton = (Button) findViewById(R.id.rec1);

        adManager = new AdManager();
        adView = adManager.getAdView(this);

        adContainer = (LinearLayout) findViewById(R.id.adcontainer);
        // Stays hidden until an ad actually loads, so no empty banner space is shown.
        adContainer.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Attach the ad view only once
                if (!adAdded) {
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                    adAdded = true;
                }
            }
        });
        adView.loadAd(adManager.getAdRequest());

        // Start state: the recent section is shown, and the progress bar and message are hidden
        // until a lookup starts.
        findViewById(R.id.recent).setVisibility(View.VISIBLE);
        findViewById(R.id.progressBar1).setVisibility(View.GONE);
        findViewById(R.id.message).setVisibility(View.GONE);
        prefs = getSharedPreferences("liveStn", MODE_PRIVATE);
        // The recent button shows the last station chosen from suggestions, saved under "stnkey".
        // It is hidden until one has been saved.
        if (prefs.contains("stnkey"))
            recentButton.setText(prefs.getString("stnkey", ""));
        else
            findViewById(R.id.rec1).setVisibility(View.GONE);

        stationInput.addTextChangedListener(this);
        // Suggestions come from the bundled station array. AutoCompleteTextView filters them as
        // the user types.
        String[] stations = getResources().getStringArray(R.array.list_of_stations);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, stations);
        stationInput.setAdapter(adapter);
        stationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this runs, the suggestion has already replaced the typed text, so
                // the full entry is what gets saved as the recent station. apply() writes it in
                // the background.
                SharedPreferences.Editor e = prefs.edit();
                e.putString("stnkey", stationInput.getText().toString());
                e.apply();
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so the list that follows is not covered.
                inputManager.hideSoftInputFromWindow(LiveStation.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                String selectedFromList = ((String) parent.getItemAtPosition(position));
                // No argument is passed, because fetchTrains reads the input field itself.
                new StationTask().execute();
            }
        });
    }

    /**
     * Registered in onCreate, but all three TextWatcher callbacks are empty; suggestions are
     * handled by the adapter.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The View parameter matches the click-handler signature. This only empties the field and
     * starts no lookup.
     */
    public void clear_actv(View v) {
        stationInput.getText().clear();
    }

    /**
     * Puts the saved recent station back into the field and runs the same lookup as picking a
     * suggestion. Its text is not re-saved, because only suggestion picks write "stnkey".
     */
    public void get_sts(View v) {
        stationInput.setText(recentButton.getText().toString());
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(stationInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // Making the field unfocusable drops its focus, and making it focusable again straight
        // away lets the user tap and type in it later.
        stationInput.setFocusableInTouchMode(false);
        stationInput.setFocusable(false);
        stationInput.setFocusableInTouchMode(true);
        stationInput.setFocusable(true);
        new StationTask().execute();
    }

    /**
     * Runs on StationTask's worker thread and blocks on the network request. Results are not
     * returned; they go into trains, response_code and error.
     */
    public void fetchTrains() {
        String data;

        String get_stn_data_url = getResources().getString(R.string.get_live_stn);
        String str = ((AutoCompleteTextView) findViewById(R.id.actv)).getText().toString();
        String stn_code = str.trim();
        // Station entries are expected as "NAME - CODE". The code is the second piece after
        // splitting on "-", trimmed, so "Foo - XYZ" gives "XYZ". Any further pieces are ignored,
        // and input with no dash is sent as typed, trimmed, as the code.
        if (str.contains("-"))
            stn_code = str.split("-")[1].trim();

        // The list is replaced before the request, so a failed fetch shows an empty list instead
        // of the previous station's trains.
        trains = new ArrayList<>();

        // Request parameters are sent as name/value pairs. Of the input, only the station code is
        // sent.
        List<Pair> req_data = new ArrayList<>();
        req_data.add(new Pair("stn_code", stn_code));
        req_data.add(new Pair("app_version", "1.0"));
        req_data.add(
                new Pair("api_key", ""));
        Log.d("LiveStation Request!", "starting");
        ApiClient apiClient = new ApiClient();
        // A null reply is handled below as "no data received".
        data = apiClient.request(get_stn_data_url, 2, req_data);

        Log.e("Response: ", "> " + data);
        if (data != null) {
            try {
                JSONObject details = new JSONObject(data);
                response_code = details.getInt("response_code");
                Log.e("Response code", Integer.toString(response_code));
                // Every train must carry all nine string fields. If the third train lacks "route",
                // trains 0 and 1 are already in the list when the JSONException jumps to the
                // catch. response_code then becomes 500, and the screen shows those two rows with
                // the unexpected-error text.
                if (response_code == REQUEST_SUCCESS) {

                    JSONArray trains_arr = details.getJSONArray("trains");
                    int len = trains_arr.length();

                    for (int i = 0; i < len; ++i) {
                        JSONObject train = trains_arr.getJSONObject(i);
                        String train_name = train.getString("train_name");
                        String train_num = train.getString("train_num");
                        String route = train.getString("route");
                        String sch_arr = train.getString("sch_arr");
                        String sch_dep = train.getString("sch_dep");
                        String exp_arr = train.getString("exp_arr");
                        String exp_dep = train.getString("exp_dep");
                        String del_arr = train.getString("del_arr");
                        String del_dep = train.getString("del_dep");

                        HashMap<String, String> entry = new HashMap<>();
                        entry.put("train_name", train_name);
                        entry.put("train_num", train_num);
                        entry.put("route", route);
                        entry.put("sch_arr", sch_arr);
                        entry.put("sch_dep", sch_dep);
                        entry.put("exp_arr", exp_arr);
                        entry.put("exp_dep", exp_dep);
                        entry.put("del_arr", del_arr);
                        entry.put("del_dep", del_dep);

                        trains.add(entry);
                    }
                } else if (response_code == REQUEST_FAIL) {
                    error = details.getString("error");
                } else if (response_code == MUR) {
                    error = details.getString("error");
                } else {
                    // Any other code is shown the same way as a failure, with the err_503 text.
                    response_code = 500;
                    error = getResources().getString(R.string.err_503);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Also reached when a REQUEST_FAIL or MUR reply has no "error" field.
                response_code = 500;
                error = getResources().getString(R.string.err_unexpected);
            }
        } else {
            Log.e("JSON Data", "Didn't receive any data from server!");
            response_code = 500;
            error = getResources().getString(R.string.err_unexpected);
        }
    }

    /**
     * Binds trains to the list on the UI thread. The key array and the view-id array pair up by
     * position, "train_num" with R.id.train_num through "del_dep" with R.id.delay_dep_time, so
     * reordering one without the other mislabels the columns.
     */
    private void showTrainList() {
        ListView live_train_list = ((ListView) findViewById(R.id.list));

        ListAdapter adapter = new SimpleAdapter(LiveStation.this,
                trains, R.layout.single_live_stn_train, new String[]{"train_num", "train_name", "route", "sch_arr", "exp_arr", "sch_dep", "exp_dep", "del_arr", "del_dep"}, new int[]{R.id.train_num, R.id.train_name, R.id.route, R.id.sch_arr_time, R.id.exp_arr_time, R.id.sch_dep_time, R.id.exp_dep_time, R.id.delay_arr_time, R.id.delay_dep_time});
        live_train_list.setAdapter(adapter);

        live_train_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Cleared first so this train's buttons can never pass on the previous train's
                // route.
                route_json = null;
                networkChecker = new NetworkChecker(getApplicationContext());
                // Connectivity is checked before the dialog is built. When offline, only a toast
                // appears and no dialog opens.
                if (!networkChecker.isConnected()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_unexpected), Toast.LENGTH_LONG).show();
                } else {

                    // Number and name are read from the tapped row's views, not from the trains
                    // list.
                    TextView t = (TextView) view.findViewById(R.id.train_num);
                    TextView t2 = (TextView) view.findViewById(R.id.train_name);
                    train_num = t.getText().toString();
                    train_name = t2.getText().toString();
                    LayoutInflater inflater = getLayoutInflater();
                    // A fresh view is inflated on every tap and stored in the field that RouteTask
                    // reads.
                    dialogContent = inflater.inflate(R.layout.menu_dialog, null);

                    dialogBuilder = new AlertDialog.Builder(LiveStation.this);
                    dialogBuilder.setView(dialogContent);

                    // Kept final so the button listeners below can read the number when clicked.
                    final TextView numberView = ((TextView) dialogContent.findViewById(R.id.train_num));
                    numberView.setText(train_num);
                    TextView nameView = ((TextView) dialogContent.findViewById(R.id.train_name));
                    nameView.setText(train_name);
                    // The menu buttons stay hidden (onPreExecute) until the route request returns,
                    // so route_json is filled before any of them can start the next screen.
                    // A route still loading for an earlier, dismissed dialog is cancelled, so it
                    // can neither show this dialog's buttons nor set route_json.
                    if (routeTask != null)
                        routeTask.cancel(true);
                    routeTask = new RouteTask();
                    routeTask.execute();

                    // Each of the four buttons starts a screen with the train number and
                    // route_json. Only the schedule screen also gets "method" set to "2".
                    Button scheduleButton = (Button) dialogContent.findViewById(R.id.button2);
                    scheduleButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getApplicationContext(), ScheduleActivity.class);
                            i.putExtra("train_num", numberView.getText());
                            i.putExtra("train_json", route_json);
                            i.putExtra("method", "2");
                            startActivity(i);
                        }
                    });
                    Button liveStatusButton = (Button) dialogContent.findViewById(R.id.button3);
                    liveStatusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), LiveTrain.class);
                            intent.putExtra("train_num", numberView.getText());
                            intent.putExtra("train_json", route_json);
                            startActivity(intent);
                        }
                    });
                    Button availabilityButton = (Button) dialogContent.findViewById(R.id.button4);
                    availabilityButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), AvailActivity.class);
                            intent.putExtra("train_num", numberView.getText());
                            intent.putExtra("train_json", route_json);
                            startActivity(intent);
                        }
                    });
                    Button fareButton = (Button) dialogContent.findViewById(R.id.button5);
                    fareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), FareEnquiry.class);
                            intent.putExtra("train_num", numberView.getText());
                            intent.putExtra("train_json", route_json);
                            startActivity(intent);
                        }
                    });
                    // execute() already ran onPreExecute on this thread, so the buttons are hidden
                    // before the dialog first appears.
                    menuDialog = dialogBuilder.show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/home closes the screen, and the help item shows an explanatory dialog with one OK
        // button.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_help:
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
                        getResources().getString(R.string.help))
                        .setMessage(getResources().getString(R.string.msg_help_stn))
                        .setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Just close the dialog
                                    }
                                }).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity, and the key event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The ad view's lifecycle follows the activity: it is paused, resumed and destroyed
        // alongside it.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help_menu, menu);
        return true;
    }

    /**
     * Loads the route of the train shown in the current dialog and reveals that dialog's buttons
     * only once the reply parses as JSON.
     */
    public class RouteTask
            extends AsyncTask<Void, Void, Boolean> {
        /** The fetched route; route_json takes it in onPostExecute, which a cancelled task skips. */
        private String json;

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // The number was written into the dialog before execute(), so this reads the
                // tapped train's number.
                final TextView numberView = ((TextView) LiveStation.this.dialogContent.findViewById(R.id.train_num));
                Log.e("Train_number", (String) numberView.getText());
                List<Pair> req_data = new ArrayList<Pair>();
                req_data.add(new Pair("train_num", (String) numberView.getText()));
                req_data.add(new Pair("app_version", "1.0"));
                req_data.add(
                        new Pair("api_key", ""));
                ApiClient apiClient = new ApiClient();
                String get_route_url = getResources().getString(R.string.route);
                // Blocking request on the worker thread, using the same parameter layout as
                // fetchTrains but keyed by train number.
                json = apiClient.request(get_route_url, 2, req_data);
                Log.e("Train_number", "> " + json);

                // This parse only checks the format. No body or a malformed one fails the task, so
                // the buttons stay hidden and nothing is passed on.
                if (json != null) {
                    try {
                        @SuppressWarnings("unused")
                        JSONObject result = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    return false;
                }

                    // Returning null is this task's success signal to onPostExecute; every failure
                    // path returns false.
                    Log.e("Async", "Started");
                    return null;

            } catch (Exception e) {
                Log.e("Async", "Failed");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work: the spinner shows and all four
            // buttons are hidden.
            LiveStation.this.dialogContent.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            LiveStation.this.dialogContent.findViewById(R.id.button2).setVisibility(View.GONE);
            LiveStation.this.dialogContent.findViewById(R.id.button3).setVisibility(View.GONE);
            LiveStation.this.dialogContent.findViewById(R.id.button4).setVisibility(View.GONE);
            LiveStation.this.dialogContent.findViewById(R.id.button5).setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The spinner is hidden whether or not the route arrived.
            LiveStation.this.dialogContent.findViewById(R.id.progressBar1).setVisibility(View.GONE);
            if (result == null) {
                // Only a successful task copies its JSON into route_json. A cancelled task never
                // reaches here, so it cannot overwrite a newer dialog's route.
                route_json = json;
                LiveStation.this.dialogContent.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                LiveStation.this.dialogContent.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                LiveStation.this.dialogContent.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                LiveStation.this.dialogContent.findViewById(R.id.button5).setVisibility(View.VISIBLE);



                Log.e("Async", "List updated");
            } else {
                // On failure the buttons stay hidden, so the dialog shows only the number and
                // name.
                Toast.makeText(LiveStation.this,
                        getResources().getString(R.string.err_unexpected), Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
            }

        }

    }

    /**
     * Runs one station lookup: fetchTrains in the background, then on the UI thread it shows the
     * list and picks a message from response_code.
     */
    public class StationTask
            extends AsyncTask<Void, Void, Boolean> {
        /**
         * Field initialiser, so the message view is looked up when the task is created on the UI
         * thread.
         */
        TextView messageView = ((TextView) LiveStation.this.findViewById(R.id.message));

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // fetchTrains handles JSON errors itself, so the catch below only sees other
                // exceptions.
                LiveStation.this.fetchTrains();
                Log.e("Async", "Started");
                return null;

            } catch (Exception e) {
                Log.e("Async", "Failed");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While loading, the spinner is shown, the message reads "fetching", and the old list
            // is hidden.
            LiveStation.this.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            messageView.setText(getResources().getString(R.string.fetching_data));
            LiveStation.this.findViewById(R.id.list).setVisibility(View.GONE);
            progressBar = (ProgressBar) LiveStation.this.findViewById(R.id.progressBar1);
            progressBar.setIndeterminate(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The message and list are revealed on every outcome.
            LiveStation.this.findViewById(R.id.message).setVisibility(View.VISIBLE);
            LiveStation.this.findViewById(R.id.list).setVisibility(View.VISIBLE);
            if (result == null) {
                // The list is rebuilt even for failures. Because fetchTrains always starts a new
                // list, that is empty unless a parse failed partway.
                showTrainList();
                if (response_code == REQUEST_SUCCESS) {
                    // The recent section is hidden only after a successful lookup.
                    LiveStation.this.findViewById(R.id.recent).setVisibility(View.GONE);
                    messageView.setText(getResources().getString(
                            R.string.LSS));
                } else if (response_code == REQUEST_FAIL
                        ) {
                    messageView.setText(error);
                } else if (response_code == MUR) {
                    // The dialog comes from the material design widget library. Accepting opens
                    // WebView and finishes this activity.
                    final Dialog dialog = new Dialog(LiveStation.this, "Attention", error);
                    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getApplicationContext(), WebView.class);
                            startActivity(i); finish();
                        }
                    });
                    dialog.show();
                } else {
                    messageView.setText(error);
                }

                Log.e("Async", "List updated");
            } else {
                // Reached only when fetchTrains threw, in which case response_code and error may
                // still hold the previous lookup's values, so a fixed message is shown.
                messageView.setText(getResources().getString(R.string.err_unexpected));
                Toast.makeText(LiveStation.this,
                        getResources().getString(R.string.err_unexpected), Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
            }
            // progressBar was assigned in onPreExecute, which always runs before this.
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
    }
}
