// Stand-in for the Maps renderer of Google Play services (not served by any registry, not rebuilt):
// only the members the app calls. The map is drawn as a blank view holding the markers' icons and
// the info window that a tapped marker shows.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Map fragment declared in layouts with {@code <fragment android:name="...SupportMapFragment">}.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout mapView = new FrameLayout(inflater.getContext());
		mMap.setMapView(mapView);
		return mapView;
	}

	public final GoogleMap getMap() {
		return mMap;
	}
}
