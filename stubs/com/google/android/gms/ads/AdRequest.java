// Stand-in for the ads SDK's ad request, built with AdRequest.Builder; it only carries the
// optional location.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
	final Location location;

	AdRequest(Location location) {
		this.location = location;
	}

	public static class Builder {
		private Location location;

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(location);
		}
	}
}
