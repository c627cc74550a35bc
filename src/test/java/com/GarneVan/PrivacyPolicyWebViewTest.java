/*
 * Tests the privacy policy screen's web view and its home, refresh, back and forward buttons. The
 * class runs with WebViewTest.RecordingWebView as the WebView shadow. That shadow lets
 * WebViewTest.loaded list the URLs loaded, and its ShadowWebView counters record reloads and
 * history moves. Each test reaches the screen by launching MoreOptions directly and opening
 * button6.
 */
package com.GarneVan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.ayrail.status.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The privacy policy, opened from MoreOptions' button6; its buttons reach onClick through web_view.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewTest.RecordingWebView.class)
public class PrivacyPolicyWebViewTest {

	private static PrivacyPolicyWebView openFromMoreOptions() {
		return TestSupport.open(TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MoreOptions.class)),
				R.id.button6);
	}

	@Test
	public void moreOptionsOpensPolicyAndItsButtonsWork() {
		PrivacyPolicyWebView policy = openFromMoreOptions();
		android.webkit.WebView page = (android.webkit.WebView) policy.findViewById(R.id.webView1);
		ShadowWebView shadow = shadowOf(page);

		// The first URL the page loads is the screen's homeUrl field.
		assertEquals(policy.homeUrl, WebViewTest.loaded(page).get(0));
		assertEquals("Privacy Policy", policy.getTitle().toString());

		policy.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		// Two history entries give the page somewhere to go back and forward to; with no history,
		// the same buttons only toast, as the next test shows.
		shadow.pushEntryToHistory("http://a.example/");
		shadow.pushEntryToHistory("http://b.example/");
		policy.findViewById(R.id.prev).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		policy.findViewById(R.id.next).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
	}

	@Test
	public void noHistoryToastsAndFailedPageShowsErrorPage() {
		PrivacyPolicyWebView policy = openFromMoreOptions();
		android.webkit.WebView page = (android.webkit.WebView) policy.findViewById(R.id.webView1);

		policy.findViewById(R.id.prev).performClick();
		assertEquals("Can not go back", ShadowToast.getTextOfLatestToast());
		policy.findViewById(R.id.next).performClick();
		assertEquals("Can not go forward", ShadowToast.getTextOfLatestToast());

		// The client's error callback is called directly with a connection error, which loads the
		// bundled error page; home then loads homeUrl again.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "offline", policy.homeUrl);
		assertEquals("file:///android_asset/del.html", shadowOf(page).getLastLoadedUrl());
		policy.findViewById(R.id.home).performClick();
		assertEquals(policy.homeUrl, shadowOf(page).getLastLoadedUrl());
	}
}
