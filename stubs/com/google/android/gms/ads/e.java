// Stand-in for the ads SDK's banner view: nothing is fetched; it shows the word "Ad" and a load
// reports "loaded" at once, on the calling thread, to the listener set at that time.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class e extends TextView {
	private static final String TAG = "AdView";
	private a_2 listener;

	public e(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
	}

	public void setAdUnitId(String adUnitId) {
		Log.d(TAG, "ad unit " + adUnitId);
	}

	public void setAdSize(d size) {
		setMinimumHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
	}

	public void setAdListener(a_2 listener) {
		this.listener = listener;
	}

	public void a(c request) {
		Log.d(TAG, "load");
		if (listener != null) {
			listener.b();
		}
	}

	public void a() {
		Log.d(TAG, "resume");
	}

	public void b() {
		Log.d(TAG, "pause");
	}

	public void c() {
		Log.d(TAG, "destroy");
	}
}
