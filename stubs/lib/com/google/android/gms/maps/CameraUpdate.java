// Stand-in for the Maps renderer of Google Play services (not served by any registry, not rebuilt):
// only the members the app calls.
package com.google.android.gms.maps;

/**
 * A camera move as made by CameraUpdateFactory; the blank map has nothing to move.
 */
public final class CameraUpdate {

	CameraUpdate() {
	}
}
