/*
 * Menu screen whose buttons each open another screen. Five of them (button1 to button5) check
 * connectivity first and show a "Turn on Internet" toast instead of navigating when there is none.
 * The privacy policy and food-order buttons open their pages with no check. Each time the user
 * comes back to this screen, onRestart asks AdManager to show an ad if one is due.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ayrail.status.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class MoreOptions extends Activity implements
		View.OnClickListener {
	/**
	 * Used only in onRestart.
	 */
	private com.GarneVan.AdManager adHelper;

	/**
	 * Recreated on each click, so each check sees the current connectivity.
	 */
	NetworkChecker networkChecker;
	ActionBar actionBar;
	private SharedPreferences prefs;
	private Button cancelledTrainsButton;
	private Button divertedTrainsButton;
	private Button rescheduledTrainsButton;
	private Button liveStatusButton;
	private Button privacyPolicyButton;
	private Button foodOrderButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_launch);

		// Track it!
		Answers.getInstance().logContentView(
				new ContentViewEvent().putContentName(getClass().getSimpleName())
						.putContentType("Activity Visit")
						.putContentId(getClass().getSimpleName()));
		prefs = getSharedPreferences("your_prefs", MODE_PRIVATE);
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.ab_color)));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Advertisement
		adHelper = new AdManager();
		// button5 has no field; its listener is attached directly below.
		cancelledTrainsButton = (Button) findViewById(R.id.button1);
		divertedTrainsButton = (Button) findViewById(R.id.button2);
		rescheduledTrainsButton = (Button) findViewById(R.id.button3);
		liveStatusButton = (Button) findViewById(R.id.button4);
		privacyPolicyButton = (Button) findViewById(R.id.button6);
		foodOrderButton = (Button) findViewById(R.id.button7);
		cancelledTrainsButton.setOnClickListener(this);
		divertedTrainsButton.setOnClickListener(this);
		rescheduledTrainsButton.setOnClickListener(this);
		liveStatusButton.setOnClickListener(this);
		privacyPolicyButton.setOnClickListener(this);
		foodOrderButton.setOnClickListener(this);
		findViewById(R.id.button5).setOnClickListener(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Every branch of every case ends in break, so no case falls through into the next.
		switch (v.getId()) {
		case R.id.button1:
			networkChecker = new NetworkChecker(getApplicationContext());

			if (!networkChecker.isConnected()) {

				Toast toast = Toast.makeText(getApplicationContext(),
						"Turn on Internet", Toast.LENGTH_LONG);
				toast.show();
				break;

			}
			else {				
				startActivity(new Intent(getApplicationContext(),
						CancelledTrains.class));
				break;
			}
		case R.id.button2:
			networkChecker = new NetworkChecker(getApplicationContext());

			if (!networkChecker.isConnected()) {

				Toast toast1 = Toast.makeText(getApplicationContext(),
						"Turn on Internet", Toast.LENGTH_LONG);
				toast1.show();
				break;

			}
			else {
				startActivity(new Intent(getApplicationContext(),
						DivertedTrains.class));
				break;
			}
		case R.id.button3:
			networkChecker = new NetworkChecker(getApplicationContext());

			if (!networkChecker.isConnected()) {

				Toast toast2 = Toast.makeText(getApplicationContext(),
						"Turn on Internet", Toast.LENGTH_LONG);
				toast2.show();
				break;

			} else {
				startActivity(new Intent(getApplicationContext(),
						ReschTrains.class));
				break;
			}
		case R.id.button4:
			networkChecker = new NetworkChecker(getApplicationContext());

			if (!networkChecker.isConnected()) {

				Toast toast3 = Toast.makeText(getApplicationContext(),
						"Turn on Internet", Toast.LENGTH_LONG);
				toast3.show();
				break;

			} else {
				startActivity(new Intent(getApplicationContext(), WebView.class));
				break;
			}
		// Same connectivity gate as the cases above, with a single break after the if/else.
		case R.id.button5:
			networkChecker = new NetworkChecker(getApplicationContext());
			if (!networkChecker.isConnected()) {
				Toast.makeText(getApplicationContext(), "Turn on Internet", Toast.LENGTH_LONG).show();
			} else {
				startActivity(new Intent(getApplicationContext(), CurrentBooking.class));
			}
			break;
		// Opens without a connectivity check.
		case R.id.button6:

			startActivity(new Intent(getApplicationContext(),
					PrivacyPolicyWebView.class));
			break;
		case R.id.button7:
			// Same food-order page as LiveTrain's menu item, but without a train number appended.
			Intent i = new Intent(getApplicationContext(), UrlWebView.class);
			i.putExtra(
					"URL",
					"https://omitra.in/Services/FoodOnPnr.html?p_name=PARTNER_NAME&p_token=PARTNER_TOKEN&p_source=Web");
			i.putExtra("title", "Order Food in Train");
			i.putExtra("foodUrl", true);
			startActivity(i);
			break;
		}
	}

	/**
	 * Up/home closes this screen; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onStart() {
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
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * onRestart runs when the activity returns from being stopped, such as after coming back from
	 * a screen opened here; that is the point where an ad may be shown.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		adHelper.showAdIfDue(getApplicationContext());
	}
}
