/*
 * Browses a fixed mobile site in an in-app WebView, with a window progress bar and four toolbar
 * buttons for home, reload, back and forward. onCreate wires a chrome client that shows
 * "Loading..." with the progress until a page completes. It also wires a view client that loads a
 * bundled error page on failure and runs hideHeader after each page. hideHeader is static so
 * UrlWebView can run it on its own WebView.
 */
package com.GarneVan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

/**
 * This class name hides android.webkit.WebView, so the widget type is written with its full
 * package here and in UrlWebView.
 */
public class WebView extends Activity implements View.OnClickListener {

	private  android.webkit.WebView webView;
	
	/**
	 * The first page loaded, and the page the home button goes back to.
	 */
	String homeUrl = "http://enquiry.indianrail.gov.in/mntes/";
	
	/**
	 * Opened on the same private preference file that AdManager reads its ad wait times from.
	 */
	SharedPreferences prefs;
     ActionBar actionBar;
     private ImageButton homeButton, refreshButton, prevButton, nextButton;
    int hasError=0;
    final Activity activity = this;
    int loadCount=0;


	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, since the window accepts feature requests only until
		// content is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
				
		Answers.getInstance()
        .logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName()).putContentType("Activity Visit").putContentId(getClass().getSimpleName()));
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
    	actionBar.setHomeButtonEnabled(true);
    	actionBar.setDisplayHomeAsUpEnabled(true);

		webView = (android.webkit.WebView)findViewById(R.id.webView1);
		  
		prefs = getSharedPreferences("your_prefs", Context.MODE_PRIVATE);

        homeButton = (ImageButton)findViewById(R.id.home);
        refreshButton = (ImageButton)findViewById(R.id.refresh);
        prevButton = (ImageButton)findViewById(R.id.prev);
        nextButton = (ImageButton)findViewById(R.id.next);
                  
		    // This activity is the one listener for all four buttons; onClick tells them apart by
		    // view id.
		    homeButton.setOnClickListener(this);
		    refreshButton.setOnClickListener(this);
		    prevButton.setOnClickListener(this);
		    nextButton.setOnClickListener(this);

		 webView = (android.webkit.WebView)findViewById(R.id.webView1);
		 setTitle("Mobile Site");

		    webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) 
				{
					view.loadUrl(url);
					return true;				
				}
			});
		    
		    
			webView.setWebChromeClient(new WebChromeClient() {
				  @Override
				  public void onProgressChanged(android.webkit.WebView view, int progress)
					{
						activity.setTitle("Loading...");
						// Scales progress from 0–100 to the window's 0–10000 range: 62 becomes
						// 6200.
						activity.setProgress(progress*100);
						
						if(progress == 100)
						{activity.setTitle("Mobile Site");
							if(loadCount==0)
							{
								loadCount++;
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
		  // LOAD_NO_CACHE makes each load skip the cache and fetch from the network.
		  webView.getSettings().setCacheMode(webView.getSettings().LOAD_NO_CACHE);

		  // Show the bundled error page when loading fails, and hide the site's header once a page has loaded
		  webView.setWebViewClient(new WebViewClient(){
			  
			@Override
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {

				    	// Loads the bundled asset page into this activity's WebView and records
				    	// the failure in hasError.
				    	webView.loadUrl("file:///android_asset/del.html");
				    	hasError=1;
				    }

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				// Runs after every finished page, including the bundled error page.
				hideHeader(view);
			}

		  }
		  );
	}
	

		 @Override
			public void onResume() {
				super.onResume();
			
			}
		 
		 @Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				// Only the key press is acted on; back finishes and consumes the event, and other
				// keys get the default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (keyCode)
					{
					
					case KeyEvent.KEYCODE_BACK:
						finish();
						return true;			
										
				}
				}
				return super.onKeyDown(keyCode, event);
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
		public void onClick(View v) {
			// Each case matches a button wired in onCreate; any other id does nothing.
			switch(v.getId())
    		{
    		case R.id.home:
    			webView.loadUrl(homeUrl);
    			break;
    		case R.id.refresh:
    			webView.reload();
    			break;
    		case R.id.prev:		
    			// canGoBack is checked first, so an empty history gives a toast instead of a
    			// silent no-op.
    			if (webView.canGoBack()) {
    			    webView.goBack();
    			} else {
    			    Toast.makeText(this, "Can not go back", Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case R.id.next:
    			// canGoForward is checked the same way, giving a toast when there is no forward
    			// history.
    			if (webView.canGoForward()) {
    			    webView.goForward();
    			} else {
    			    Toast.makeText(this, "Can not go forward", Toast.LENGTH_SHORT).show();
    			}
    		
    			break;
    		}
    			
			
		}

	/**
	 * Hides the site's header; called once a page has finished loading, when JavaScript is on. From
	 * KitKat on, a javascript: URL whose script yields a string replaces the page, so it is evaluated.
	 */
	static void hideHeader(android.webkit.WebView view) {
		// Finds the element with id "header" and sets its display to none; on a page without that
		// element the script fails inside the page and the app is not affected.
		String script = "var con = document.getElementById('header');con.style.display = 'none'; ";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The result callback is null, so the script's return value is discarded.
			view.evaluateJavascript(script, null);
		} else {
			view.loadUrl("javascript:" + script);
		}
	}
}
