// Stand-in for the ads SDK's ad size: g is the smart banner (full width, 50 dp high).
package com.google.android.gms.ads;

public class d {
	public static final d g = new d(50);

	final int heightDp;

	private d(int heightDp) {
		this.heightDp = heightDp;
	}
}
