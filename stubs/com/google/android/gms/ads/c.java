// Stand-in for the ads SDK's ad request, built with c.a_2; it only carries the optional location.
package com.google.android.gms.ads;

import android.location.Location;

public class c {
	final Location location;

	c(Location location) {
		this.location = location;
	}

	public static class a_2 {
		private Location location;

		public a_2 a(Location location) {
			this.location = location;
			return this;
		}

		public c a() {
			return new c(location);
		}
	}
}
