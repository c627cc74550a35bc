/*
 * Serves as the app's home screen. On creation it loads preferences, logs a visit, starts an ad
 * banner, and wires ten buttons to one shared click handler that opens the search, live-station,
 * PNR, wallet and more-options screens. One "your_prefs" store holds first-run flags, a rating
 * flag and ad timings, and the first-launch language dialog and the later terms dialog both read
 * it. Back presses, the share and language menu items, and an update prompt shown at random each
 * lead to dialogs. The lifecycle callbacks pass pause, resume and destroy on to the banner so it
 * follows the activity.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.oneaudience.sdk.OneAudience;

import java.util.Random;

/**
 * Implements View.OnClickListener so that every main-screen button can register this activity as
 * its handler.
 */
public class LaunchActivity extends Activity implements View.OnClickListener {

	/**
	 * Replaced with a new checker on each click that needs it, so no connection state carries over
	 * between clicks.
	 */
	NetworkChecker networkChecker;
	ActionBar actionBar;
	/**
	 * Holds the dialog returned by show(), so the language button listeners can dismiss it when
	 * clicked. The menu and the first-launch dialog both write to it.
	 */
	AlertDialog langDialog;

	PrefsHelper prefsHelper;
	/**
	 * Backed by the "your_prefs" file, which stores exit_key, firstTime, firstTimeLang, ad1_time
	 * and ad2_time.
	 */
	SharedPreferences prefs;

	private Button btnTrainSearch;
	private Button btnLiveStation;
	private Button btnTrainSearchByTrain;
	private Button btnTrainBetween;
	private Button btnTrainBetweenAvailable;
	private Button btnTrainSearchByOption1;
	private Button btnTrainSearchByOption4;
	private Button btnPnrStatus;
	private Button btnWallet;
	private Button btnMoreOptions;
	private View layout;

	private AdView adView;
	private LinearLayout adContainer;
	/**
	 * Starts false and becomes true after the banner is first added to adContainer.
	 */
	private boolean adAdded;
	private AdManager adManager;
	private ImageView gamesBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_layout);
		// Must be assigned before showLanguageDialog and saveAdTimings below, because both read or
		// write it.
		prefs=getSharedPreferences("your_prefs", MODE_PRIVATE);
		// Records one content-view event per creation, using the class's simple name as both the
		// content name and the id.
		Answers.getInstance().logContentView(new ContentViewEvent().putContentName(getClass().getSimpleName()).putContentType("Activity Visit").putContentId(getClass().getSimpleName()));
		
		gamesBanner=(ImageView)findViewById(R.id.games_banner);
		// The banner opens GameWebView and passes the page to load in the "URL" extra.
		gamesBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(),GameWebView.class);
				intent.putExtra("URL","https://pastebin.com/tqGY8txH");
				startActivity(intent);
			}
		});
		
		OneAudience.init(this, "YOUR_ONEAUDIENCE_APP_KEY");
		// Runs on every creation. Which dialog appears depends on the firstTimeLang flag.
		showLanguageDialog(prefs);
		// Rewrites the ad timing values and the creation time each time the activity is created.
		saveAdTimings();
		
		prefsHelper = new PrefsHelper(getApplicationContext());
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
		ActivityUtils.init(this);
		ActivityUtils.configure(LaunchActivity.this,false);

		adContainer = (LinearLayout) findViewById(R.id.adcontainer);

		adManager = new AdManager();
		adView = adManager.getAdView(this);
		// The listener is set before loadAd so that the first load callback is not missed.
		adView.setAdListener(new AdListener() {

			// Adds the banner to the layout once it has loaded
			@Override
			public void onAdLoaded() {
				// A view can have only one parent, so adding the same adView twice would throw.
				// The flag makes later load callbacks skip addView.
				if (!adAdded){
					adContainer.addView(adView);
					adAdded=true;
				}

			}

		});

		adView.loadAd(adManager.getAdRequest());

		btnTrainSearch = (Button) findViewById(R.id.Button1); btnLiveStation=(Button) findViewById(R.id.Button2);
		btnTrainSearchByTrain=(Button) findViewById(R.id.Button3); btnTrainBetween=(Button) findViewById(R.id.Button4);
		btnTrainBetweenAvailable=(Button) findViewById(R.id.Button5); btnTrainSearchByOption1=(Button) findViewById(R.id.Button6);
		btnTrainSearchByOption4=(Button) findViewById(R.id.Button7); btnPnrStatus=(Button) findViewById(R.id.Button8);
		btnWallet=(Button) findViewById(R.id.Button11); btnMoreOptions=(Button) findViewById(R.id.Button12);

		// All ten buttons share this activity's onClick, which tells them apart by view id.
		btnTrainSearch.setOnClickListener(this); btnLiveStation.setOnClickListener(this);
		btnTrainSearchByTrain.setOnClickListener(this); btnTrainBetween.setOnClickListener(this);
		btnTrainBetweenAvailable.setOnClickListener(this); btnTrainSearchByOption1.setOnClickListener(this);
		btnTrainSearchByOption4.setOnClickListener(this); btnPnrStatus.setOnClickListener(this);
		btnWallet.setOnClickListener(this); btnMoreOptions.setOnClickListener(this);

		// The default of 24 equals the number compared below, so with no stored value no prompt
		// appears. A stored 25 passes the check, and the dialog then shows with probability 0.5.
		int latestVersionCode=prefsHelper.getInt(LaunchActivity.this, "LTSData", "LatestVersionCode", 24);
		String latestVersionFeatures=prefsHelper.getString(LaunchActivity.this, "LTSData", "LatestVersionFeatures", "");
		if(24 < latestVersionCode)
			showUpdateDialog("New Version is available!", latestVersionFeatures, 0.5f);
	}

	@Override
	protected void onDestroy() {
		// Destroys the banner before the activity is torn down, which stops its loading and
		// refresh work.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the banner after the activity itself is resumed.
		adView.resume();
	}

	@Override
	public void onPause() {
		// Pauses the banner before the activity pauses, reversing the order used in onResume.
		adView.pause();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back presses are handled here. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// With exit_key at 0 (never rated), Back opens a rating prompt: No closes the activity
			// and Yes opens the store page. With exit_key at 1, Back closes at once.
			if(prefs.getInt("exit_key",0)==0)
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.rate_title)
						.setMessage(R.string.rate_msg)
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						})
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SharedPreferences.Editor editor=prefs.edit();
								// Sets exit_key to 1 so later Back presses skip the prompt.
								// apply() writes it asynchronously. Choosing Yes leaves this
								// activity open behind the store page.
								editor.putInt("exit_key",1); editor.apply();

								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id="+"com.ayrail.status")));
							}
						})
						.show();
			else
				finish();

			// Returning true consumes the key, so the system does not also finish the activity
			// while the dialog is showing.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each button to its target. Button1, Button3, Button6 and Button7 open TrainSearch
		// with "option" set to "2", "0", "1" and "4". Button4 and Button5 open TrainBetween with
		// "avail" set to "0" and "1". Button8 opens PNRActivity with "method" "1".
		switch(v.getId())
		{

			case R.id.Button1:
				networkChecker=new NetworkChecker(getApplicationContext());
				// For this case the screen opens whether or not there is a connection. Being
				// offline only adds a "Turn on Internet" toast after the start.
				if(!networkChecker.isConnected())
				{
					Intent intent =new Intent(getApplicationContext(),TrainSearch.class);
					intent.putExtra("option", "2");
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "Turn on Internet", Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent =new Intent(getApplicationContext(),TrainSearch.class);
					intent.putExtra("option", "2");
					startActivity(intent);
				}
				break;

			case R.id.Button2:
				networkChecker=new NetworkChecker(getApplicationContext());
				// This is the only case that does not open its screen when offline. It shows just
				// the toast.
				if(!networkChecker.isConnected())
					Toast.makeText(getApplicationContext(), "Turn on Internet", Toast.LENGTH_LONG).show();
				else
					startActivity(new Intent(getApplicationContext(),LiveStation.class));
				break;

			case R.id.Button3:
				networkChecker=new NetworkChecker(getApplicationContext());
				if(!networkChecker.isConnected())
				{
					Intent intent =new Intent(getApplicationContext(),TrainSearch.class);
					intent.putExtra("option", "0");
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "Turn on Internet", Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent =new Intent(getApplicationContext(),TrainSearch.class);
					intent.putExtra("option", "0");
					startActivity(intent);
				}
				break;

			case R.id.Button4:
				networkChecker=new NetworkChecker(getApplicationContext());
				if(!networkChecker.isConnected())
				{
					Intent intent =new Intent(getApplicationContext(),TrainBetween.class);
					intent.putExtra("avail", "0");
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "Turn on Internet", Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent =new Intent(getApplicationContext(),TrainBetween.class);
					intent.putExtra("avail", "0");
					startActivity(intent);
				}
				break;

			case R.id.Button5:
				networkChecker=new NetworkChecker(getApplicationContext());
				if(!networkChecker.isConnected())
				{
					Intent intent =new Intent(getApplicationContext(),TrainBetween.class);
					intent.putExtra("avail", "1");
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "Turn on Internet", Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent =new Intent(getApplicationContext(),TrainBetween.class);
					intent.putExtra("avail", "1");
					startActivity(intent);
				}
				break;

			case R.id.Button6:
				networkChecker=new NetworkChecker(getApplicationContext());
				if(!networkChecker.isConnected())
				{
					Intent intent =new Intent(getApplicationContext(),TrainSearch.class);
					intent.putExtra("option", "1");
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "Turn on Internet", Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent =new Intent(getApplicationContext(),TrainSearch.class);
					intent.putExtra("option", "1");
					startActivity(intent);
				}
				break;

			case R.id.Button7:
				networkChecker=new NetworkChecker(getApplicationContext());
				if(!networkChecker.isConnected())
				{
					Intent intent =new Intent(getApplicationContext(),TrainSearch.class);
					intent.putExtra("option", "4");
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "Turn on Internet", Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent =new Intent(getApplicationContext(),TrainSearch.class);
					intent.putExtra("option", "4");
					startActivity(intent);
				}
				break;

			case R.id.Button8:
				networkChecker=new NetworkChecker(getApplicationContext());
				if(!networkChecker.isConnected())
				{
					Intent intent =new Intent(getApplicationContext(),PNRActivity.class);
					intent.putExtra("method", "1");
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "Turn on Internet", Toast.LENGTH_LONG).show();
				}
				else
				{
					Intent intent =new Intent(getApplicationContext(),PNRActivity.class);
					intent.putExtra("method", "1");
					startActivity(intent);
				}
				break;

			// The wallet and more-options screens open without any network check.
			case R.id.Button11:
				startActivity(new Intent(getApplicationContext(),Wallet.class));
				break;

			case R.id.Button12:
				startActivity(new Intent(getApplicationContext(),MoreOptions.class));
				break;
		}

	}

	/**
	 * Shared by the menu's language item and the first-launch dialog. Each use replaces it with a
	 * new builder.
	 */
	private AlertDialog.Builder langDialogBuilder;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case R.id.menu_item_share:
				// The share dialog has two choices. Share sends a plain-text recommendation
				// through the system chooser. Rate opens the store page and marks the app as
				// rated.
				new AlertDialog.Builder(this)
						.setTitle("Live Train Status")
						.setMessage(R.string.share_msg)
						.setPositiveButton(R.string.share_it,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
														int which) {
										Intent intent = new Intent(
												Intent.ACTION_SEND);
										intent.setType("text/plain");
										intent.putExtra(
												Intent.EXTRA_SUBJECT,
												"Download Live Train Status");
										intent.putExtra(
												Intent.EXTRA_TEXT,
												"Hi,I recommend this Live Train Status android mobile application. Visit the link and download it from play store "
														+ "https://play.google.com/store/apps/details?id="
														+ "com.ayrail.status");
										startActivity(Intent.createChooser(
												intent, "Share via"));
										Toast.makeText(
												getApplicationContext(),
												"Thanks for sharing ",
												Toast.LENGTH_LONG).show();
									}
								}).setNegativeButton(R.string.rate_it,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										// Sets the same exit_key the Back prompt reads, so rating
										// from this menu also stops that prompt.
										SharedPreferences.Editor editor = prefs.edit();
										editor.putInt("exit_key", 1);
										editor.apply();

										startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id="
														+ "com.ayrail.status")));
										Toast.makeText(
												getApplicationContext(),
												"Thanks for rating us",
												Toast.LENGTH_LONG).show();
									}
								}).show();

				break;
			case R.id.menu_item_lang:
				// Inflates a new copy of the language layout each time, because a view that
				// already has a parent cannot be attached to a second dialog.
				layout = getLayoutInflater().inflate(R.layout.lang_dialog, null);
				langDialogBuilder = new AlertDialog.Builder(this);
				langDialogBuilder.setView(layout);
				Button englishButton= (Button) layout.findViewById(R.id.button1);
				englishButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((AppController)getApplicationContext()).setLanguage("en");
						// Dismisses the dialog, then finishes this activity and starts it again
						// with its original intent, so the screen is rebuilt after setLanguage.
						langDialog.dismiss();
						finish();
						startActivity(getIntent());
					}
				});

				Button hindiButton= (Button) layout.findViewById(R.id.button2);
				hindiButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((AppController)getApplicationContext()).setLanguage("hi");
						langDialog.dismiss();
						finish();
						startActivity(getIntent());
					}
				});
				Button tamilButton= (Button) layout.findViewById(R.id.button3);
				tamilButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((AppController)getApplicationContext()).setLanguage("ta");
						langDialog.dismiss();
						finish();
						startActivity(getIntent());
					}
				});
				// The field is assigned here, before any button can be clicked, so the listeners
				// above find a non-null langDialog.
				langDialog=langDialogBuilder.show();
				// This case returns the superclass result instead of reaching the shared return
				// true below.
				return super.onOptionsItemSelected(item);
			case R.id.menu_item_seat:
				// Opens BerthMap with no network check.
				startActivity(new Intent(getApplicationContext(),BerthMap.class));
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onRestart() {  
	    super.onRestart();
	    // Runs when the activity comes back after being stopped, for example on return from a
	    // screen it launched, and lets AdManager decide whether an ad is due.
	    adManager.showAdIfDue(getApplicationContext());
	}  
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Writes ad1_time 40 and ad2_time 80 on every call, overwriting any earlier values, then saves
	 * the creation time through AdPrefs.
	 */
	public void saveAdTimings() {
		SharedPreferences.Editor ed=prefs.edit();
		ed.putInt("ad1_time", 40);
		ed.putInt("ad2_time", 80);
		ed.apply();
		AdPrefs.saveTimeCreated(this);
	}

	private void showTermsDialog(SharedPreferences prefs) {
		// Reads the old flag before setting it to 1, so only the first call sees 0. The write
		// happens even when the dialog is not shown.
		int rv = prefs.getInt("firstTime", 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("firstTime", 1);
		edit.apply();
		if (rv == 0) {
			// The dialog cannot be cancelled, so the user must press OK or the review button. The
			// review button opens PrivacyPolicyWebView.
			new AlertDialog.Builder(this)
					.setTitle(R.string.terms)
					.setMessage(R.string.terms_msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.review_terms, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(getApplicationContext(), PrivacyPolicyWebView.class);
							startActivity(intent);
						}
					})
					.setCancelable(false)
					.show();
		}
	}

	// Language choice on the very first launch, terms dialog on later launches
	private void showLanguageDialog(SharedPreferences prefs) {
		// Uses the same read-then-mark pattern as showTermsDialog, so the language dialog appears
		// only on the first call.
		int rv = prefs.getInt("firstTimeLang", 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("firstTimeLang", 1);
		edit.apply();
		// Trace over launches: on launch 1, firstTimeLang is 0 and the language dialog shows. On
		// launch 2, the terms dialog shows because firstTime is still 0. From launch 3 on, neither
		// dialog appears.
		if (rv == 0) {
			layout = getLayoutInflater().inflate(R.layout.lang_dialog, null);
			langDialogBuilder = new AlertDialog.Builder(this);
			langDialogBuilder.setView(layout);
			Button englishButton= (Button) layout.findViewById(R.id.button1);
			englishButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AppController)getApplicationContext()).setLanguage("en");
					langDialog.dismiss();
					finish();
					startActivity(getIntent());
				}
			});

			Button hindiButton= (Button) layout.findViewById(R.id.button2);
			hindiButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AppController)getApplicationContext()).setLanguage("hi");
					langDialog.dismiss();
					finish();
					startActivity(getIntent());
				}
			});
			Button tamilButton= (Button) layout.findViewById(R.id.button3);
			tamilButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((AppController)getApplicationContext()).setLanguage("ta");
					langDialog.dismiss();
					finish();
					startActivity(getIntent());
				}
			});
			// The builder's dialog is kept in langDialog so the three button listeners can dismiss
			// it.
			langDialog=langDialogBuilder.show();
		}
		else{
			showTermsDialog(prefs);
		}
	}

	// Shows the update prompt only with the given probability
	private void showUpdateDialog(String title, String message, float probability){
		// Uses a new unseeded Random on each call, so each creation makes an independent draw.
		Random rand = new Random();
		float temp_rand = rand.nextFloat();

		// nextFloat returns a value in [0.0, 1.0). With probability 0.5, a draw of 0.3 shows the
		// dialog and a draw of 0.7 does not. A probability of 0 never shows it, and 1 always does.
		if(temp_rand < probability) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ayrail.status")));
				}
			});

			// A null listener means Cancel only closes the dialog.
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
	}
}
