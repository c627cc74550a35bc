// Stand-in for the ads SDK's listener: callers override onAdClosed or onAdLoaded.
package com.google.android.gms.ads;

/**
 * Only two callbacks; the real class also has onAdFailedToLoad and onAdOpened.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdLoaded() {
	}
}
