package com.GarneVan;

/**
 * Action-bar setup for a screen that does not set its home and up buttons itself.
 */
public class ActivityUtils {

	public static void init(android.support.v7.app.c activity) {
		activity.getActionBar().show();
	}

	/**
	 * Shows or hides the home/up affordance of the screen's action bar.
	 */
	public static void configure(android.support.v7.app.c activity, boolean homeAsUp) {
		android.support.v7.app.a_2 bar = activity.f();
		bar.b(homeAsUp);
		bar.a(homeAsUp);
	}
}
