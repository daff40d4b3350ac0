// Stand-in for the Maps renderer of Google Play services (not served by any registry, not rebuilt):
// only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A point in degrees.
 */
public final class LatLng {

	public LatLng(double latitude, double longitude) {
	}
}
