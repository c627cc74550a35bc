// Stand-in for the support library's activity base: a framework Activity whose f() gives the
// action bar, wrapped in a_2.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {

	public a_2 f() {
		return new a_2(getActionBar());
	}
}
