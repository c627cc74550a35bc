// Stand-in for the OneAudience SDK: init only logs.
package com.oneaudience.sdk;

import android.content.Context;
import android.util.Log;

public class OneAudience {

	public static void init(Context context, String appKey) {
		Log.d("OneAudience", "init " + appKey);
	}
}
