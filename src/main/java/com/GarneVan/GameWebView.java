/*
 * Shows the page whose address comes in the "URL" extra, in a WebView with JavaScript and DOM
 * storage enabled. configureWebSettings blocks cross-origin access from file URLs. The Back key
 * and the Up button both destroy the WebView, delete the "webviewCache.db" database and finish the
 * activity.
 */
package com.GarneVan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

@SuppressWarnings({ "rawtypes", "deprecation", "unused" })
public class GameWebView extends Activity  {

	String url;
	private android.webkit.WebView webView;
	int counter=0;
	final Activity activity = this;

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_webview);
		Answers mTracker = Answers.getInstance();
			mTracker.logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName()).putContentType("Activity Visit").putContentId(getClass().getSimpleName()));
		webView = (android.webkit.WebView) findViewById(R.id.webView1);
		url = getIntent().getExtras().getString("URL");

		webView.loadUrl(url);

		  WebSettings webSettings = webView.getSettings();
		   webSettings.setJavaScriptEnabled(true);
		   configureWebSettings(webSettings);
		   
		   webSettings.setDomStorageEnabled(true);

 }
	
	// The two setters exist only from API 16 (JELLY_BEAN) onwards, so older versions keep their
	// defaults.
	public void configureWebSettings(WebSettings webSettings) {

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        //file URLs keep to their own origin.
	        webSettings.setAllowUniversalAccessFromFileURLs(false);
	        webSettings.setAllowFileAccessFromFileURLs(false);
	    }
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the press is handled; returning true consumes it, so the superclass does not
			// also act on it.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				webView.destroy();
				// deleteDatabase removes this app's database of that name and returns false if
				// there is none.
				deleteDatabase("webviewCache.db");
				GameWebView.this.finish();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button

		case android.R.id.home:
			// The same teardown as the Back key.
			webView.destroy();
			deleteDatabase("webviewCache.db");
			GameWebView.this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}



	}
