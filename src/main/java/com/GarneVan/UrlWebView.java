/*
 * Shows one page in an in-app browser. Its URL and title come as intent extras, and a disclaimer
 * dialog appears when the "foodUrl" extra is true. onCreate wires a chrome client that turns load
 * progress into the window title and progress bar. It also wires a view client that swaps in a
 * bundled error page on failure and calls WebView.hideHeader after each finished page. The back
 * key and the action-bar home button both finish the activity.
 */
package com.GarneVan;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class UrlWebView extends Activity {

	/**
	 * Written with its full package because WebView in this package is the activity class whose
	 * static hideHeader is used below.
	 */
	private  android.webkit.WebView webView;
     ActionBar actionBar;
  
    String url;
    int hasError=0;
    final Activity activity = this;
    private String pageTitle;
    int loadCount=0;


	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_webview);
		
		// Logs a visit event named after this class with the Answers analytics library.
		Answers.getInstance()
        .logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName()).putContentType("Activity Visit").putContentId(getClass().getSimpleName()));
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
    	actionBar.setHomeButtonEnabled(true);
    	actionBar.setDisplayHomeAsUpEnabled(true);
				
		 webView = (android.webkit.WebView)findViewById(R.id.webView1);
		 // getExtras() must be non-null and carry "URL" and "title"; "foodUrl" reads false when
		 // absent.
		 url = getIntent().getExtras().getString("URL");
		 
		 if(getIntent().getExtras().getBoolean("foodUrl"))
		 {
			 new AlertDialog.Builder(this)
		        .setTitle("Disclaimer")
		        .setMessage("The food booking is done by third party website 'OMitra'\n\n"
		        		+" Live Train Status app is not responsible for any order related queries.")
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) { 
		            	dialog.dismiss();
		            }
		         })
		        .show();
		 }
		 
		 webView = (android.webkit.WebView)findViewById(R.id.webView1);
		 pageTitle = getIntent().getExtras().getString("title");
		 setTitle(getIntent().getExtras().getString("title"));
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
						// The window progress bar runs from 0 to 10000 while the callback reports
						// 0 to 100, hence the factor: 37 percent becomes 3700.
						activity.setProgress(progress*100);
						
						// The title reads "Loading..." until the load completes; at 100 the title
						// from the intent is put back.
						if(progress == 100)
						{activity.setTitle(pageTitle);
							// loadCount moves from 0 to 1 on the first complete load and then
							// stays at 1.
							if(loadCount==0)
							{
								loadCount++;
							}
						}

					}
				   });

		  webView.loadUrl(url);
		  
		  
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

				    	// Replaces the failed page with a bundled asset page and records the
				    	// failure in hasError.
				    	webView.loadUrl("file:///android_asset/del.html");
				    	hasError=1;
				    }

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				// Runs after every finished page, including the bundled error page.
				WebView.hideHeader(view);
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
				// Only the key press is acted on, not its release; back finishes and consumes the
				// event, and other keys get the default handling.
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



	
}
