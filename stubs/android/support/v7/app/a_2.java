// Stand-in for the support library's action bar: passes each call on to the framework ActionBar.
package android.support.v7.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class a_2 {
	private final ActionBar bar;

	public a_2(ActionBar bar) {
		this.bar = bar;
	}

	public void a(Drawable background) {
		bar.setBackgroundDrawable(background);
	}

	public void a(boolean homeAsUp) {
		bar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	public void b(boolean homeButton) {
		bar.setHomeButtonEnabled(homeButton);
	}

	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	public void b(CharSequence subtitle) {
		bar.setSubtitle(subtitle);
	}
}
