/*
 * Small static helpers that adjust the action bar of a given activity.
 */
package com.GarneVan;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Action-bar setup for a screen that does not set its home and up buttons itself.
 */
public class ActivityUtils {

	public static void init(Activity activity) {
		activity.getActionBar().show();
	}

	/**
	 * Shows or hides the home/up affordance of the screen's action bar.
	 */
	public static void configure(Activity activity, boolean homeAsUp) {
		// The activity must have an action bar; both setters then get the same flag, so the home
		// button is clickable exactly when the up arrow shows.
		ActionBar bar = activity.getActionBar();
		bar.setHomeButtonEnabled(homeAsUp);
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}
}
