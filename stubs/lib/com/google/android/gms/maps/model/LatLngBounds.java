// Stand-in for the Maps renderer of Google Play services (not served by any registry, not rebuilt):
// only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * The box around the points given to its Builder; the blank map does not use its extent.
 */
public final class LatLngBounds {

	private LatLngBounds() {
	}

	public static final class Builder {

		public Builder include(LatLng point) {
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds();
		}
	}
}
