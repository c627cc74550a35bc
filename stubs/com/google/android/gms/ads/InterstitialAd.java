// Stand-in for the ads SDK's interstitial: nothing is fetched or shown. A load marks it loaded and
// reports onAdLoaded; a show uses it up and reports onAdClosed. Callbacks run on the calling
// thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private static final String TAG = "Interstitial";
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		Log.d(TAG, "ad unit " + adUnitId);
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Runs even when not loaded; the real one then shows nothing and reports no close.
	 */
	public void show() {
		Log.d(TAG, "show");
		loaded = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
