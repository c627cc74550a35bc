/*
 * Screen that shows one drawable, scaled to fit, as its whole content, under a colored action bar
 * whose up arrow closes the screen.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.ayrail.status.R;

/**
 * Shows the coach seat map.
 */
public class BerthMap extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView seatMap = new ImageView(this);
		seatMap.setImageResource(R.drawable.seat_map);
		// Lets the view's bounds follow the image's aspect ratio when the image is scaled.
		seatMap.setAdjustViewBounds(true);
		setContentView(seatMap);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ab_color)));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes this activity, returning to whatever screen is below it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
