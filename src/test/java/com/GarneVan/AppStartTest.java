/*
 * Starts the API, gets the home screen from TestSupport and checks three things: it runs under the
 * AppController instance, all ten menu buttons are visible, and its ad container holds one view.
 */
package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ayrail.status.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does: the Application from the manifest, then the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsHomeScreenUnderTheApplication() {
		TestSupport.startApi();
		LaunchActivity home = TestSupport.home();

		assertSame(AppController.getInstance(), home.getApplication());
		int[] buttons = { R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5, R.id.Button6,
				R.id.Button7, R.id.Button8, R.id.Button11, R.id.Button12 };
		// The printed title, button labels and banner class are output for reading the run only,
		// and no assertion checks them.
		System.out.println("Home screen: " + home.getTitle());
		for (int id : buttons) {
			Button b = (Button) home.findViewById(id);
			assertEquals(View.VISIBLE, b.getVisibility());
			System.out.println("  [" + b.getText() + "]");
		}
		LinearLayout ads = (LinearLayout) home.findViewById(R.id.adcontainer);
		assertNotNull(ads);
		// Exactly one child, the view whose class name is printed below.
		assertEquals(1, ((ViewGroup) ads).getChildCount());
		System.out.println("  banner: " + ads.getChildAt(0).getClass().getSimpleName());
	}
}
