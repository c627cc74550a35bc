// Stand-in for the ads SDK's ad size: SMART_BANNER is full width, 50 dp high.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Always 50 dp here; the real smart banner's height depends on the screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
