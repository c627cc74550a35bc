/*
 * Loads a list of fully cancelled trains in a background task when the screen opens and shows it
 * in a list. Tapping a row opens a dialog that fetches that train's route, then shows four buttons
 * that each open another screen with the train number and the route JSON. loadCancelledTrains
 * fills trains and trainCount off the UI thread, and setupTrainList binds them once the load has
 * succeeded. dialogView must be inflated before FetchRouteTask runs, because both its onPreExecute
 * and its background work read it. trainJson is written only by a successful route task and read
 * by the button listeners.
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

public class CancelledTrains extends Activity {
    /**
     * Built fresh by each successful load over the current trains list. It is never set when the
     * load fails.
     */
    ListAdapter adapter;
    ActionBar actionBar;
    AlertDialog dialog;
    /**
     * Replaced on every row tap, so connectivity is checked anew each time rather than once.
     */
    NetworkChecker networkChecker;
    /**
     * Route JSON for the most recently tapped train. Each tap clears it, and only a route task
     * that succeeds sets it again.
     */
    String trainJson;
    String trainName;
    String trainNum;
    private View dialogView;
    private AlertDialog.Builder dialogBuilder;
    private ProgressBarCircularIndeterminate progressBar;
    /**
     * Reset to 0 in onPreExecute and set to the array length by a successful load.
     * showCancelledResult uses it to decide whether to show the empty-list notice.
     */
    private int trainCount;
    /**
     * Replaced by each load and handed to the adapter. Each map holds the string keys that
     * setupTrainList binds to row views.
     */
    private ArrayList<HashMap<String, String>> trains;

    private JSONArray trainsArray = null;
    /**
     * The latest route request, kept so that a newer tap can cancel it.
     */
    private FetchRouteTask routeTask;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cancelled_trains);

        // msg is the empty-list notice. It stays hidden until a load succeeds with zero trains.
        findViewById(R.id.msg).setVisibility(View.GONE);

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName()).putContentType("Activity Visit").putContentId(getClass().getSimpleName()));
        this.actionBar = getActionBar();
        this.actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBar1);
        // execute on the main thread runs onPreExecute before returning, and that makes the bar
        // visible again at once.
        progressBar.setVisibility(View.GONE);
        // The load needs no arguments, so an empty Void array is passed.
        new FetchCancelledTask().execute(new Void[0]);
    }

    /**
     * Runs on the background thread. The list is replaced first. A failed request or bad JSON is
     * logged and thrown on, so the task reports the failure instead of an empty or partial list.
     */
    private void loadCancelledTrains() throws JSONException {
        this.trains = new ArrayList();
        try {
            // Name/value pairs sent with the request; the values are passed as they stand.
            List params = new ArrayList();
            params.add(new Pair("cancel_type", "0"));
            params.add(new Pair("app_version", "1.0"));
            params.add(new Pair("api_key", ""));
            Log.d("request!", "starting");
            // The URL comes from a string resource; ApiClient and its second argument are used as
            // given.
            String response = new ApiClient().request(getResources().getString(R.string.cancelled), 2, params);
            Log.d("cancelled_json!", "> " + response);
            // A null response takes the else branch, whose JSONException the outer catch logs and
            // rethrows.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        this.trainsArray = jsonObject.getJSONArray("trains");
                        // The count is the raw array length. If a later getString throws, the
                        // whole load fails, so a partial list is never shown.
                        this.trainCount = this.trainsArray.length();
                        for (int i = 0; i < this.trainsArray.length(); i++) {
                            JSONObject trainObject = this.trainsArray.getJSONObject(i);
                            HashMap hashMap = new HashMap();
                            hashMap.put("train_num", trainObject.getString("train_num"));
                            // Joins the two station codes with a dash; for example, fs_code "ABC"
                            // and ts_code "XYZ" give "ABC-XYZ".
                            hashMap.put("route", trainObject.getString("fs_code") + "-" + trainObject.getString("ts_code"));
                            hashMap.put("train_name", trainObject.getString("train_name"));
                            hashMap.put("from_stn", trainObject.getString("fs_name"));
                            hashMap.put("to_stn", trainObject.getString("ts_name"));
                            // Prefixes the server's time text, so a time of "T" is shown as "Dated
                            // : T".
                            hashMap.put("run", "Dated : " + trainObject.getString("time"));
                            // These three keys are set to blank strings. duration is not among the
                            // keys the adapter binds, so it is never shown.
                            hashMap.put("dep_time", "");
                            hashMap.put("arr_time", "");
                            hashMap.put("duration", "");
                            // Every row is labelled the same way because this request lists only
                            // fully cancelled trains.
                            hashMap.put("validity", "Fully Cancelled");
                            this.trains.add(hashMap);
                        }
                    }
                    Log.e("UpdateJson", "Sucess");
                } catch (JSONException e) {
                    Log.e("UpdateJson", "Failure1");
                    throw e;
                }
            } else {
                // Turns a missing response into the same checked failure as bad JSON, so the task
                // has one failure path.
                throw new JSONException("No response");
            }
        } catch (Exception e2) {
            Log.e("UpdateJson", "Failure2");
            throw e2;
        }
    }

    /**
     * Runs on the UI thread from showCancelledResult, and only after a successful load.
     */
    private void setupTrainList() {
        final ListView listView = (ListView) findViewById(R.id.list);
        // Keys and view ids are paired by position: train_num to train_num, from_stn to fscode,
        // to_stn to tscode, run to runs, dep_time to fstime, arr_time to tstime and validity to
        // valid.
        this.adapter = new SimpleAdapter(this, this.trains, R.layout.single_cancel, new String[]{"train_num", "route", "train_name", "from_stn", "to_stn", "run", "dep_time", "arr_time", "validity"}, new int[]{R.id.train_num, R.id.route, R.id.train_name, R.id.fscode, R.id.tscode, R.id.runs, R.id.fstime, R.id.tstime, R.id.valid});
        listView.setAdapter(this.adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CancelledTrains.this.trainJson = null;
                // When offline, the connected branch is skipped, no dialog or route request is
                // made, and only the toast below is shown.
                CancelledTrains.this.networkChecker = new NetworkChecker(CancelledTrains.this.getApplicationContext());
                if (CancelledTrains.this.networkChecker.isConnected()) {
                    TextView textView = (TextView) view.findViewById(R.id.train_num);
                    TextView textView2 = (TextView) view.findViewById(R.id.train_name);
                    // The number and name are read from the tapped row's bound views rather than
                    // from the trains list.
                    CancelledTrains.this.trainNum = textView.getText().toString();
                    CancelledTrains.this.trainName = textView2.getText().toString();
                    LayoutInflater layoutInflater = CancelledTrains.this.getLayoutInflater();
                    // A new dialog view is inflated on every tap, and the field is replaced, so
                    // the route task started below reads this dialog's views.
                    CancelledTrains.this.dialogView = layoutInflater.inflate(R.layout.menu_dialog, null);
                    CancelledTrains.this.dialogBuilder = new AlertDialog.Builder(CancelledTrains.this);
                    CancelledTrains.this.dialogBuilder.setView(CancelledTrains.this.dialogView);
                    // Final so that the four button listeners can capture it; each listener sends
                    // the train number shown in this dialog.
                    final TextView textView3 = (TextView) CancelledTrains.this.dialogView.findViewById(R.id.train_num);
                    textView3.setText(CancelledTrains.this.trainNum);
                    ((TextView) CancelledTrains.this.dialogView.findViewById(R.id.train_name)).setText(CancelledTrains.this.trainName);
                    // Its onPreExecute hides the four buttons before the dialog is shown, so none
                    // can be pressed until the route request ends.
                    // A route still loading for an earlier, dismissed dialog is cancelled, so it
                    // can neither show this dialog's buttons nor set trainJson.
                    if (CancelledTrains.this.routeTask != null)
                        CancelledTrains.this.routeTask.cancel(true);
                    CancelledTrains.this.routeTask = new FetchRouteTask();
                    CancelledTrains.this.routeTask.execute(new Void[0]);
                    ((Button) CancelledTrains.this.dialogView.findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent intent = new Intent(CancelledTrains.this.getApplicationContext(), ScheduleActivity.class);
                            // getText returns a CharSequence, so the extra is stored as a
                            // CharSequence, not as a String.
                            intent.putExtra("train_num", textView3.getText());
                            intent.putExtra("train_json", CancelledTrains.this.trainJson);
                            // Only the schedule screen receives this method extra.
                            intent.putExtra("method", "2");
                            CancelledTrains.this.startActivity(intent);
                        }
                    });
                    ((Button) CancelledTrains.this.dialogView.findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent intent = new Intent(CancelledTrains.this.getApplicationContext(), LiveTrain.class);
                            intent.putExtra("train_num", textView3.getText());
                            intent.putExtra("train_json", CancelledTrains.this.trainJson);
                            CancelledTrains.this.startActivity(intent);
                        }
                    });
                    ((Button) CancelledTrains.this.dialogView.findViewById(R.id.button4)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent intent = new Intent(CancelledTrains.this.getApplicationContext(), AvailActivity.class);
                            intent.putExtra("train_num", textView3.getText());
                            intent.putExtra("train_json", CancelledTrains.this.trainJson);
                            CancelledTrains.this.startActivity(intent);

                        }
                    });
                    ((Button) CancelledTrains.this.dialogView.findViewById(R.id.button5)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Intent intent = new Intent(CancelledTrains.this.getApplicationContext(), FareEnquiry.class);
                            intent.putExtra("train_num", textView3.getText());
                            intent.putExtra("train_json", CancelledTrains.this.trainJson);
                            CancelledTrains.this.startActivity(intent);
                        }
                    });
                    // Shown after the route task has started; the task's onPreExecute has already
                    // hidden the buttons.
                    CancelledTrains.this.dialog = CancelledTrains.this.dialogBuilder.show();
                    // Returning here skips the offline toast below.
                    return;
                }
                Toast.makeText(CancelledTrains.this.getApplicationContext(), "No Internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The action-bar home button closes this screen; every other item goes to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    /**
     * Only defers to the superclass; no state is started or stopped here.
     */
    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Loads the list off the UI thread. Its result is null on success and false on any failure.
     */
    private class FetchCancelledTask extends AsyncTask<Void, Void, Boolean> {
        // A null result means success, false means failure
        protected Boolean fetchCancelledTrains(Void... voidArr) {
            try {
                CancelledTrains.this.loadCancelledTrains();
                Log.e("doInBackground", "Success");
                return null;
            } catch (Exception e) {
                Log.e("doInBackground", "Failed");
                // Any exception, including one rethrown by loadCancelledTrains, ends here, so
                // doInBackground never throws.
                return Boolean.valueOf(false);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the load so that a stale count cannot decide whether the empty notice
            // is shown.
            CancelledTrains.this.trainCount = 0;
            ((TextView) CancelledTrains.this.findViewById(R.id.message)).setText("Fetching Data...");
            CancelledTrains.this.progressBar.setVisibility(View.VISIBLE);
            CancelledTrains.this.findViewById(R.id.msg).setVisibility(View.GONE);
        }

        /**
         * Delegates so that the success and failure handling lives in one named method.
         */
        protected Boolean doInBackground(Void... voidArr) {
            return fetchCancelledTrains(voidArr);
        }

        protected void onPostExecute(Boolean bool) {
            showCancelledResult(bool);
        }

        /**
         * Runs on the UI thread with the background result and picks one of two outcomes from it.
         */
        protected void showCancelledResult(Boolean bool) {
            super.onPostExecute(bool);
            CancelledTrains.this.findViewById(R.id.message).setVisibility(View.VISIBLE);
            if (bool == null) {
                ((TextView) CancelledTrains.this.findViewById(R.id.message)).setText("Fully Cancelled Trains");
                // The adapter is built only in the success branch, so a failed load leaves the
                // list without an adapter.
                CancelledTrains.this.setupTrainList();
                // For example, a response with an empty trains array gives a count of 0: the list
                // is empty and the msg notice becomes visible.
                if (CancelledTrains.this.trainCount == 0) {
                    CancelledTrains.this.findViewById(R.id.msg).setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(CancelledTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
                ((TextView) CancelledTrains.this.findViewById(R.id.message)).setText("Something went wrong");
            }
            // The progress bar is hidden after both success and failure.
            CancelledTrains.this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the route for the train number shown in the current dialog and reveals its buttons
     * only if the response parses as JSON.
     */
    public class FetchRouteTask extends AsyncTask<Void, Void, Boolean> {
        // The fetched route; trainJson takes it in showRouteResult, which a cancelled task skips.
        private String json;

        // A null result means success, false means failure
        protected Boolean fetchRouteInBackground(Void... voidArr) {
            try {
                // Reads the number from dialogView, so the task must be started after that view is
                // inflated and filled in.
                TextView textView = (TextView) CancelledTrains.this.dialogView.findViewById(R.id.train_num);
                Log.e("Train_number", (String) textView.getText());
                List params = new ArrayList();
                params.add(new Pair("train_num", (String) textView.getText()));
                params.add(new Pair("app_version", "1.0"));
                params.add(new Pair("api_key", ""));
                ApiClient apiClient = new ApiClient();
                String routeUrl = CancelledTrains.this.getResources().getString(R.string.route);
                // A null response or malformed JSON fails the task, so the buttons stay hidden.
                this.json = apiClient.request(routeUrl, 2, params);
                Log.e("Train_number", "> " + this.json);
                if (this.json != null) {
                    try {
                        // The parsed object is discarded; only the format is checked.
                        new JSONObject(this.json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return Boolean.valueOf(false);
                    }
                } else {
                    return Boolean.valueOf(false);
                }
                Log.e("Async", "Started");
                // null signals success, to match the result convention of FetchCancelledTask.
                return null;
            } catch (Exception e2) {
                Log.e("Async", "Failed");
                // Exceptions from the request or from reading the view are all reported as
                // failure, not thrown.
                return Boolean.valueOf(false);
            }
        }

        protected Boolean doInBackground(Void... voidArr) {
            return fetchRouteInBackground(voidArr);
        }

        /**
         * Runs synchronously inside the tap handler, so the spinner and hidden buttons are in
         * place before the dialog is shown.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            CancelledTrains.this.dialogView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
            CancelledTrains.this.dialogView.findViewById(R.id.button2).setVisibility(View.GONE);
            CancelledTrains.this.dialogView.findViewById(R.id.button3).setVisibility(View.GONE);
            CancelledTrains.this.dialogView.findViewById(R.id.button4).setVisibility(View.GONE);
            CancelledTrains.this.dialogView.findViewById(R.id.button5).setVisibility(View.GONE);
        }

        protected void onPostExecute(Boolean bool) {
            showRouteResult(bool);
        }

        /**
         * Runs on the UI thread and hides the dialog's spinner in both outcomes.
         */
        protected void showRouteResult(Boolean bool) {
            super.onPostExecute(bool);
            CancelledTrains.this.dialogView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
            if (bool == null) {
                // Only a successful route request publishes the JSON that the four buttons pass
                // on.
                CancelledTrains.this.trainJson = this.json;
                CancelledTrains.this.dialogView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                CancelledTrains.this.dialogView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                CancelledTrains.this.dialogView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                CancelledTrains.this.dialogView.findViewById(R.id.button5).setVisibility(View.VISIBLE);
                Log.e("Async", "List updated");
                return;
            }
            // On failure the buttons stay hidden, so the open dialog offers no actions for this
            // train.
            Toast.makeText(CancelledTrains.this, "Something went wrong", Toast.LENGTH_LONG).show();
            Log.e("Async", "List not updated");
        }
    }
}
