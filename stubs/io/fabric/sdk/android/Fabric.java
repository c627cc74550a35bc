// Stand-in for the crash-reporting setup call: logs the kit it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

	public static void with(Context context, Crashlytics kit) {
		Log.d("CrashReporting", "started with " + kit.getClass().getName());
	}
}
