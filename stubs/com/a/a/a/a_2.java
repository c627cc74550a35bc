// Stand-in for the analytics tracker: c() gives the one tracker, a(event) logs the event.
package com.a.a.a;

import android.util.Log;

public class a_2 {
	private static final a_2 instance = new a_2();

	public static a_2 c() {
		return instance;
	}

	public void a(k event) {
		Log.d("Analytics", event.type + ": " + event.name + " (" + event.id + ")");
	}
}
