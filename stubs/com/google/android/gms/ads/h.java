// Stand-in for the ads SDK's interstitial: nothing is fetched or shown. A load marks it loaded and
// reports b() (loaded); a show uses it up and reports a() (closed). Callbacks run on the calling
// thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class h {
	private static final String TAG = "Interstitial";
	private a_2 listener;
	private boolean loaded;

	public h(Context context) {
	}

	public void a(String adUnitId) {
		Log.d(TAG, "ad unit " + adUnitId);
	}

	public void a(c request) {
		loaded = true;
		if (listener != null) {
			listener.b();
		}
	}

	public void a(a_2 listener) {
		this.listener = listener;
	}

	public boolean a() {
		return loaded;
	}

	public void b() {
		Log.d(TAG, "show");
		loaded = false;
		if (listener != null) {
			listener.a();
		}
	}
}
