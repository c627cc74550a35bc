// Stand-in for the ads SDK's banner view: nothing is fetched; it shows the word "Ad" and a load
// reports "loaded" at once, on the calling thread, to the listener set at that time.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private static final String TAG = "AdView";
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
	}

	public void setAdUnitId(String adUnitId) {
		Log.d(TAG, "ad unit " + adUnitId);
	}

	public void setAdSize(AdSize size) {
		setMinimumHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the request, and never checks, as the real view does, that size and unit ID were set
	 * first.
	 */
	public void loadAd(AdRequest request) {
		Log.d(TAG, "load");
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void resume() {
		Log.d(TAG, "resume");
	}

	public void pause() {
		Log.d(TAG, "pause");
	}

	public void destroy() {
		Log.d(TAG, "destroy");
	}
}
