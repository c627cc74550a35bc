/*
 * Shows the privacy policy page in a WebView, reports load progress in the title bar, and swaps in
 * a bundled error page when a load fails. onCreate sets a client that keeps link navigation inside
 * the view and a chrome client that reports progress. It then loads homeUrl, applies the settings,
 * and replaces the client with one that handles errors and finished pages. onClick handles home,
 * forward, back and refresh for views with those IDs, and both the back key and the home arrow
 * close the screen.
 */
package com.GarneVan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class PrivacyPolicyWebView extends Activity implements View.OnClickListener{

    /**
     * Start page, loaded on creation and by the home control.
     */
    String homeUrl ="http://apis.example/privacypolicy/";
    int errorShown = 0;
    ActionBar actionBar;


    private android.webkit.WebView webView;
    final Activity activity = this;
    int firstLoadDone = 0;

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);

        // analytics tracker
        Answers.getInstance()
                .logContentView(new ContentViewEvent().putContentName(this.getClass().getSimpleName()).putContentType("Activity Visit")
                        .putContentId(this.getClass().getSimpleName()));

        // action bar
        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        webView = (android.webkit.WebView) findViewById(R.id.webView1);

        webView = (android.webkit.WebView) findViewById(R.id.webView1);

        setTitle("Privacy Policy");

        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL itself and returning true keeps links inside this view; this client
            // is replaced further down.
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(android.webkit.WebView view, int progress) {
                // Activities and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%
                activity.setTitle("Loading...");
                // For example, a WebView progress of 45 becomes 4500 on the activity's 0 to 10000
                // scale.
                activity.setProgress(progress * 100);

                if (progress == 100) {
                    activity.setTitle("Privacy Policy");
                    // firstLoadDone goes from 0 to 1 on the first full load and stays there.
                    if (firstLoadDone == 0) {
                        firstLoadDone++;

                    }

                }

            }
        });

        webView.loadUrl(homeUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().supportZoom();
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE fetches the page from the network on each load instead of from the cache.
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        // A WebView holds a single WebViewClient, so this one replaces the client set above. From
        // here on only error handling and the header script are customised.
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                // A failed load is replaced by a bundled asset page, and errorShown is set to 1.
                webView.loadUrl("file:///android_asset/del.html");
                errorShown = 1;

            }

            public void onPageFinished(android.webkit.WebView view, String url) {
                // Runs after every finished page, including the asset error page.
                WebView.hideHeader(view);
            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down finishes the activity and consumes the event; other keys go to the
        // superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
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

    @Override
    public void onClick(View v) {
        // Home reloads homeUrl, and next and prev move through history with a toast when there is
        // nowhere to go. Refresh reloads the current page.
        switch (v.getId()) {
            case R.id.home:
                webView.loadUrl(homeUrl);
                break;
            case R.id.next:
                if (webView.canGoForward()) {
                    webView.goForward();
                } else {
                    Toast.makeText(this, "Can not go forward", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.prev:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    Toast.makeText(this, "Can not go back", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.refresh:
                webView.reload();
                break;
        }
    }


}
