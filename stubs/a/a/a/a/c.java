// Stand-in for the crash-reporting setup call: logs the kit it is given.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {

	public static void a(Context context, com.a.a.a_2 kit) {
		Log.d("CrashReporting", "started with " + kit.getClass().getName());
	}
}
