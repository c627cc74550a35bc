package com.GarneVan;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.ayrail.status.R;

/**
 * Shows the coach seat map.
 */
public class BerthMap extends android.support.v7.app.c {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView seatMap = new ImageView(this);
		seatMap.setImageResource(R.drawable.seat_map);
		seatMap.setAdjustViewBounds(true);
		setContentView(seatMap);
		android.support.v7.app.a_2 actionBar = f();
		actionBar.a(new ColorDrawable(getResources().getColor(R.color.ab_color)));
		actionBar.b(true);
		actionBar.a(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
