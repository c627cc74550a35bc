/*
 * Opens UrlWebView from MoreOptions and from a direct intent, checking the URL it loads, its title
 * and any dialogs. It uses the WebViewTest shadow that records URLs. Reached through button7, the
 * page loads the started intent's URL first, takes its title, and shows a Disclaimer dialog.
 * Started directly with URL and title extras, it shows no dialog. It shows "Loading..." while
 * progress is below 100, then its title, and it loads the bundled del.html when an error is
 * reported.
 */
package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.ayrail.status.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Any page with its title (MoreOptions' button7 opens the food page). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewTest.RecordingWebView.class)
public class UrlWebViewTest {

	@Test
	public void moreOptionsOpensFoodPageUnderItsTitleWithDisclaimer() {
		MoreOptions more = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MoreOptions.class));
		more.findViewById(R.id.button7).performClick();
		Intent started = TestSupport.nextStarted(more);
		UrlWebView food = TestSupport.launch(started);
		android.webkit.WebView page = (android.webkit.WebView) food.findViewById(R.id.webView1);

		// The first URL loaded is the one the URL extra carries.
		assertEquals(started.getStringExtra("URL"), WebViewTest.loaded(page).get(0));
		assertTrue(started.getStringExtra("URL").startsWith("https://omitra.in/Services/FoodOnPnr.html"));
		assertEquals("Order Food in Train", food.getTitle().toString());
		AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(disclaimer.isShowing());
		assertEquals("Disclaimer", shadowOf(disclaimer).getTitle().toString());
	}

	@Test
	public void plainPageHasNoDisclaimerKeepsTitleAndShowsErrorPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UrlWebView.class);
		intent.putExtra("URL", "http://page.example/");
		intent.putExtra("title", "Some Page");
		UrlWebView screen = TestSupport.launch(intent);
		android.webkit.WebView page = (android.webkit.WebView) screen.findViewById(R.id.webView1);

		// Robolectric resets dialogs between tests, so null means this screen opened no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Progress 40 shows the loading title, and progress 100 puts back the title from the
		// extra.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals("Loading...", screen.getTitle().toString());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals("Some Page", screen.getTitle().toString());
		// This uses the older four-argument onReceivedError. That callback replaces the page with
		// the asset error page.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_TIMEOUT, "timeout", "http://page.example/");
		assertEquals("file:///android_asset/del.html", shadowOf(page).getLastLoadedUrl());
	}
}
