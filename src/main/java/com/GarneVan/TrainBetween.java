/*
 * Lets the user pick a source and destination station, asks a server for trains between them, and
 * opens TrainBwResult with the reply. onCreate fills two autocomplete fields from one station
 * list, restores the last pair from preferences, and wires a swap button and a Get button. Get
 * saves the entered text and, when online, runs FetchTrainsTask, which reads the fields on the UI
 * thread, extracts codes, calls the API in the background, then shows an error or starts the
 * result screen. The task passes its outcome back through the responseJson, responseCode and
 * errorMessage fields.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainBetween extends Activity {

    String responseJson;
    ActionBar actionBar;
    /**
     * Assigned in onPreExecute and hidden again in showResult, so it is only set while a fetch is
     * in progress or after one.
     */
    private ProgressBarCircularIndeterminate progressBar;
    private AdManager adManager;
    private int responseCode;
    private String errorMessage;

    /**
     * Set to null by the text watchers whenever the matching field's text changes, including the
     * setText calls on restore and swap.
     */
    String selectedFromCode,selectedToCode;

    private AutoCompleteTextView fromStationField;
    private AutoCompleteTextView toStationField;

    private ImageView rotateImage;
    private RotateAnimation rotateAnimation;

    private InterstitialAd interstitial;

    NetworkChecker connectionChecker;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_bw);

        // A failure to load the native ad is caught and logged so it never stops the screen from
        // being built.
        try {
            NativeAdLoader.load(this,this, R.id.fl_adplaceholder);
        } catch (Exception e) {
            Log.d("native-advanced", "Failed to load");
        }

        Answers myTracker = Answers.getInstance();
        myTracker.logContentView(new ContentViewEvent()
                        .putContentName(getClass().getSimpleName())
                        .putContentType("Activity Visit")
                        .putContentId(getClass().getSimpleName())
        );
        actionBar=getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        fromStationField = (AutoCompleteTextView) findViewById(R.id.fscode);
        toStationField = (AutoCompleteTextView) findViewById(R.id.tscode);

        findViewById(R.id.progressBar1).setVisibility(View.GONE);

        // The "trainsBw" preferences hold the last entered from and to text under fromkey and
        // tokey; they are written on each Get click and read back just below.
        prefs = getSharedPreferences("trainsBw", Context.MODE_PRIVATE);

        adManager= new AdManager();
        interstitial=adManager.getInterstitial(getApplicationContext());

        if (prefs.contains("fromkey")) {
            fromStationField.setText(prefs.getString("fromkey", ""));
        }
        if (prefs.contains("tokey")) {
            toStationField.setText(prefs.getString("tokey", ""));
        }

        rotateImage = (ImageView) findViewById(R.id.rotate);

        // 3600 degrees over 400 ms is ten full turns about the image's centre, played once because
        // the repeat count is 0; it runs at creation and again on each swap.
        rotateAnimation = new RotateAnimation(
                0,
                3600,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(400);
        rotateAnimation.setRepeatCount(0);
        rotateImage.startAnimation(rotateAnimation);



        fromStationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedFromCode = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });

        toStationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedToCode = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
        });


        // One adapter over the station list serves both fields, so they suggest the same entries.
        String[] array_spinner = getResources().getStringArray(R.array.list_of_stations);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, array_spinner);
        fromStationField.setAdapter(adapter);

        toStationField.setAdapter(adapter);



        // Swaps the source and destination stations
        rotateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    mgr.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The two setText calls below fire both text watchers, which clears
                // selectedFromCode and selectedToCode.
                rotateImage.startAnimation(rotateAnimation);
                String fromText, toText;

                fromText = fromStationField.getText().toString();
                toText = toStationField.getText().toString();

                fromStationField.setText(toText);
                toStationField.setText(fromText);

                // Turning focusability off and back on drops any focus a field holds, and the
                // clearFocus calls then leave neither field focused after the swap.
                fromStationField.setFocusableInTouchMode(false);
                fromStationField.setFocusable(false);

                fromStationField.setFocusableInTouchMode(true);
                fromStationField.setFocusable(true);

                toStationField.setFocusableInTouchMode(false);
                toStationField.setFocusable(false);

                toStationField.setFocusableInTouchMode(true);
                toStationField.setFocusable(true);

                fromStationField.clearFocus();
                toStationField.clearFocus();



            }
        });

        Button btnGet =(Button)findViewById(R.id.btnGet);


        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    mgr.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                String fscode=fromStationField.getText().toString();
                String tscode=toStationField.getText().toString();

                // The text is saved before the connection check, so even an attempt made offline
                // is remembered for the next launch; commit writes synchronously on the UI thread.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("fromkey", fscode);
                editor.putString("tokey", tscode);
                editor.commit();

                connectionChecker=new NetworkChecker(getApplicationContext());
                if(connectionChecker.isConnected()) {
                    // A new task is created per click, since an AsyncTask instance can only be
                    // executed once.
                    new FetchTrainsTask().execute();

                }else{
                    Toast.makeText(getApplicationContext(),"No Internet connection",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Takes a View so it fits the shape of a layout click handler; clearing the text also fires
     * the field's text watcher.
     */
    public void clearFscode(View view) {
        fromStationField.getText().clear();
    }

    public void clearTscode(View view) {
        toStationField.getText().clear();
    }


    /**
     * These lifecycle overrides only forward to the superclass and add no behaviour.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button in the action bar is handled by closing this screen; any other item goes
        // to the default handling.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    /**
     * Runs when the activity comes back to the foreground, for example on returning from the
     * result screen, and lets AdManager decide whether to show an ad.
     */
    @Override
    public void onRestart() {
        super.onRestart();

        adManager.showAdIfDue(getApplicationContext());
    }

    private class FetchTrainsTask extends AsyncTask<Void,Void, Boolean> {
        String serverStatus = null;
        String fscode = null;
        String tscode = null;
        String fromcode = null;
        String tocode = null;
        /**
         * These initialisers run when the task is constructed, which happens in the Get click
         * handler on the UI thread; availserver is the "avail" extra of the intent that launched
         * this activity and is passed on to the result screen.
         */
        TextView msg=(TextView)findViewById(R.id.message);

        Intent launchIntent=getIntent();
        String availserver=launchIntent.getStringExtra("avail");



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Button button=(Button) findViewById(R.id.btnGet);
            // Disabling clicks keeps a second tap from starting another fetch until showResult
            // makes the button clickable again.
            button.setClickable(false);

            TextView textView=(TextView)findViewById(R.id.message);
            textView.setText("");

            // The fields are read here, on the UI thread, not in doInBackground.
            fscode = fromStationField.getText().toString();
            tscode = toStationField.getText().toString();

            progressBar = (ProgressBarCircularIndeterminate)findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.VISIBLE);

        }

        // Returns null on success, false on any failure
        @Override
        protected Boolean doInBackground(Void... params) {

            try
            {
                responseJson=null;

                // Set on every run but not read anywhere in this task.
                serverStatus = " NTES Server is ";

                // Station entries are expected as "Name - CODE", and the part after the first
                // hyphen is the code, e.g. "Chennai Central - MAS" gives "MAS". Text without a
                // hyphen is taken, trimmed, as the code itself.
                if(fscode.contains("-")){
                    // With more than one hyphen only the segment between the first and second is
                    // kept, so "A-B-C" gives "B". Text ending in a hyphen, like "Chennai -",
                    // splits to a single piece, and indexing [1] throws, which the outer catch
                    // turns into false.
                    fromcode=fscode.split("-")[1].trim();
                }else{
                    fromcode=fscode.trim();
                }

                if(tscode.contains("-")){
                    tocode=tscode.split("-")[1].trim();
                }else{
                    tocode=tscode.trim();
                }

                // The codes and fixed values go to ApiClient as name/value pairs for the route
                // named in the trains_bw string resource.
                List<Pair<String, String>> mapped = new ArrayList<>();
                mapped.add(new Pair<>("fscode", fromcode));
                mapped.add(new Pair<>("tscode", tocode));
                mapped.add(new Pair<>("app_version", "1.0"));
                mapped.add(new Pair<>("api_key", ""));
                Log.d("request!","starting");



                ApiClient apiClient=new ApiClient();
                String route= getResources().getString(R.string.trains_bw);
                responseJson=apiClient.request(route,2,mapped);

                Log.d("train_bw_json!",responseJson);

                // When this is null no code is parsed, so responseCode and errorMessage keep
                // whatever values an earlier run left in the activity's fields.
                if(responseJson!=null){


                    try {
                        JSONObject jsonObject = new JSONObject(responseJson);
                        // A reply without an integer response_code throws JSONException and the
                        // task reports failure.
                        int responsecode = jsonObject.getInt("response_code");

                        // The server's code is reduced to three outcomes: 200 stays 200, 503 keeps
                        // its own error text from the reply, and any other value becomes 500 with
                        // the err_503 string resource as the message.
                        if(responsecode==200) {
                            responseCode=200;
                        }else if (responsecode==503){
                            responseCode=503;
                            errorMessage=jsonObject.getString("error");
                        }else{
                            responseCode=500;
                            errorMessage=getResources().getString(R.string.err_503);
                        }
                        Log.e("Response code", Integer.toString(responsecode));
                    }catch (JSONException e){
                        return false;
                    }
                }
            }catch (Exception e) {
                Log.e("Async","Failed");
                return false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showResult(success);
        }

        /**
         * A null result means the request and parsing finished; only then is responseCode
         * consulted, where 200 starts TrainBwResult and 503 or 500 puts errorMessage into the
         * message view. A false result shows a toast instead. Either way the progress bar is
         * hidden and the Get button made clickable again at the end.
         */
        protected void showResult(Boolean success) {
            super.onPostExecute(success);
            findViewById(R.id.message).setVisibility(View.VISIBLE);

            if (success == null) {
                if (responseCode == 200) {

                    msg.setText("");
                    // The result screen receives the raw JSON and the availserver value as well as
                    // the two codes.
                    Intent intent = new Intent(getApplicationContext(), TrainBwResult.class);
                    intent.putExtra("avail", availserver);
                    intent.putExtra("train_bw_json", responseJson);
                    // The parsed codes are sent rather than the raw field text.
                    intent.putExtra("given_fscode", fromcode);
                    intent.putExtra("given_tscode", tocode);

                    if(responseJson!=null){
                        Log.e("train_bw_json ",responseJson);
                    }
                    if(availserver!=null){
                        Log.e("avail ",availserver);
                    }

                    startActivity(intent);

                }else if(responseCode==503){
                    msg.setText(errorMessage);
                }
                else{
                   msg.setText(errorMessage);
                }
            }else{
                Toast.makeText(TrainBetween.this, getResources().getString(R.string.err_unexpected), Toast.LENGTH_LONG).show();
                Log.e("Async", "List not updated");
            }
            progressBar.setVisibility(View.GONE);
            Button button=(Button) findViewById(R.id.btnGet);
            button.setClickable(true);
        }
    }



}
