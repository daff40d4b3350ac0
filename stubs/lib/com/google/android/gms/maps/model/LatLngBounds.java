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

		private boolean mHasPoint;

		public Builder() {
		}

		public Builder include(LatLng point) {
			mHasPoint = true;
			return this;
		}

		/** Throws IllegalStateException when no point was included. */
		public LatLngBounds build() {
			if (!mHasPoint) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds();
		}
	}
}
