/*
 * Tests the app's own WebView activity, opened from MoreOptions' button4, using a Robolectric
 * shadow that records every URL passed to loadUrl. UrlWebViewTest reuses the shadow and the static
 * loaded helper. The checks cover the home URL loaded first under the "Mobile Site" title, and
 * JavaScript being on with a header-hiding script run only after onPageFinished. They also cover
 * toasts when there is no history, goBack, goForward and reload calls when there is, and the
 * bundled error page with the home button leaving it. Finally they check the title while loading.
 */
package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.ayrail.status.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mobile site, opened from MoreOptions' button4. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewTest.RecordingWebView.class)
public class WebViewTest {

	/** Robolectric's WebView keeping every URL it is asked to load. */
	@Implements(android.webkit.WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * There is one list per WebView shadow. It grows with every load and is never cleared.
		 */
		final List<String> loaded = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			// The URL is recorded before super is called, so Robolectric's own last-loaded URL
			// still updates as usual.
			loaded.add(url);
			super.loadUrl(url);
		}
	}

	static List<String> loaded(android.webkit.WebView page) {
		// The cast works only while @Config installs RecordingWebView as the WebView shadow.
		return ((RecordingWebView) Shadow.extract(page)).loaded;
	}

	/**
	 * The return type is the app's com.GarneVan.WebView activity. The framework view therefore
	 * appears with its full name, android.webkit.WebView, in this file.
	 */
	private static WebView openFromMoreOptions() {
		return TestSupport.open(TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MoreOptions.class)),
				R.id.button4);
	}

	@Test
	public void moreOptionsOpensMobileSiteOnItsHomePage() {
		WebView site = openFromMoreOptions();
		android.webkit.WebView page = (android.webkit.WebView) site.findViewById(R.id.webView1);

		assertEquals(site.homeUrl, loaded(page).get(0));
		assertEquals("Mobile Site", site.getTitle().toString());
	}

	@Test
	public void headerIsHiddenOnceThePageHasLoadedWithJavaScriptOn() {
		WebView site = openFromMoreOptions();
		android.webkit.WebView page = (android.webkit.WebView) site.findViewById(R.id.webView1);

		// No script is sent before the page exists.
		assertEquals(Arrays.asList(site.homeUrl), loaded(page));
		// Before onPageFinished only the home URL has been loaded. After it, the script that hides
		// the element with id header must be the last JavaScript evaluated.
		shadowOf(page).getWebViewClient().onPageFinished(page, site.homeUrl);
		assertTrue(page.getSettings().getJavaScriptEnabled());
		assertEquals("var con = document.getElementById('header');con.style.display = 'none'; ",
				shadowOf(page).getLastEvaluatedJavascript());
	}

	@Test
	public void buttonsStepThroughHistoryOrSayThereIsNone() {
		WebView site = openFromMoreOptions();
		android.webkit.WebView page = (android.webkit.WebView) site.findViewById(R.id.webView1);
		ShadowWebView shadow = shadowOf(page);

		// With empty history, prev and next make no navigation calls and only show toasts.
		site.findViewById(R.id.prev).performClick();
		assertEquals("Can not go back", ShadowToast.getTextOfLatestToast());
		site.findViewById(R.id.next).performClick();
		assertEquals("Can not go forward", ShadowToast.getTextOfLatestToast());

		// Two entries give the page history, so prev and next each make exactly one call.
		shadow.pushEntryToHistory("http://a.example/");
		shadow.pushEntryToHistory("http://b.example/");
		site.findViewById(R.id.prev).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		site.findViewById(R.id.next).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		site.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
	}

	@Test
	public void failedPageShowsBundledErrorPageAndHomeLeavesIt() throws Exception {
		WebView site = openFromMoreOptions();
		android.webkit.WebView page = (android.webkit.WebView) site.findViewById(R.id.webView1);

		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", site.homeUrl);
		assertEquals("file:///android_asset/del.html", shadowOf(page).getLastLoadedUrl());
		// read() gives the first byte, or -1 at end of stream, so a value above 0 shows the asset
		// exists and is not empty.
		assertTrue(site.getAssets().open("del.html").read() > 0);

		// The home button loads homeUrl again and leaves the error page.
		site.findViewById(R.id.home).performClick();
		assertEquals(site.homeUrl, shadowOf(page).getLastLoadedUrl());

		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals("Loading...", site.getTitle().toString());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals("Mobile Site", site.getTitle().toString());
	}
}
