// Stand-in for the analytics tracker: getInstance() gives the one tracker, logContentView logs the
// event.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
	private static final Answers instance = new Answers();

	public static Answers getInstance() {
		return instance;
	}

	public void logContentView(ContentViewEvent event) {
		// Only logs here; the real tracker uploads the event.
		Log.d("Analytics", event.type + ": " + event.name + " (" + event.id + ")");
	}
}
