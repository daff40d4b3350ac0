// Stand-in for the Maps renderer of Google Play services (not served by any registry, not rebuilt):
// only the members the app calls, plus showInfoWindow(), which stands in for a tap on the marker.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * A marker added to a GoogleMap, holding what its MarkerOptions gave. Equality is identity, so a
 * marker can key a map.
 */
public final class Marker {

	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;
	private final Consumer<Marker> mInfoWindowShower;

	/** Made by GoogleMap.addMarker, which passes how its info window is shown. */
	public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
		mInfoWindowShower = infoWindowShower;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/** Shows this marker's info window on its map. */
	public void showInfoWindow() {
		mInfoWindowShower.accept(this);
	}
}
