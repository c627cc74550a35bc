// Stand-in for the ads SDK's listener: callers override a() (ad closed) or b() (ad loaded).
package com.google.android.gms.ads;

public abstract class a_2 {

	public void a() {
	}

	public void b() {
	}
}
