/*
 * Fills a screen's placeholder view with the banner view from AppController.
 */
package com.GarneVan;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Puts the app's banner ad into a placeholder of a screen.
 */
public class NativeAdLoader {

	public static void load(Activity activity, Context context, int placeholderId) {
		ViewGroup placeholder = (ViewGroup) activity.findViewById(placeholderId);
		// Clearing first means repeated calls leave one banner, not several.
		placeholder.removeAllViews();
		placeholder.addView(AppController.getInstance().getBannerAd(context));
	}
}
