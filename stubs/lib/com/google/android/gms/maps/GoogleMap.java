// Stand-in for the Maps renderer of Google Play services (not served by any registry, not rebuilt):
// only the members the app calls.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A blank map showing each marker as a tappable icon. A tap on a marker opens its info window (the
 * adapter's view, else a default window with the title and snippet); a tap on the info window goes
 * to the info window click listener. Camera moves are accepted: the blank map has nothing to move.
 */
public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings mUiSettings = new UiSettings();
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private FrameLayout mMapView;
	private LinearLayout mMarkerViews;
	private View mInfoWindow;

	GoogleMap() {
	}

	void setMapView(FrameLayout mapView) {
		mMapView = mapView;
		mMarkerViews = new LinearLayout(mapView.getContext());
		mMarkerViews.setOrientation(LinearLayout.VERTICAL);
		mapView.addView(mMarkerViews);
	}

	public final Marker addMarker(MarkerOptions options) {
		return new Marker(options, mMarkerViews, this::showInfoWindow);
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public final void moveCamera(CameraUpdate update) {
	}

	public final void animateCamera(CameraUpdate update) {
	}

	public final UiSettings getUiSettings() {
		return mUiSettings;
	}

	private void showInfoWindow(final Marker marker) {
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			LinearLayout defaultWindow = new LinearLayout(mMapView.getContext());
			defaultWindow.setOrientation(LinearLayout.VERTICAL);
			defaultWindow.setBackgroundColor(0xFFFFFFFF);
			for (String line : new String[] { marker.getTitle(), marker.getSnippet() }) {
				if (line != null) {
					TextView text = new TextView(mMapView.getContext());
					text.setTextColor(0xFF000000);
					text.setText(line);
					defaultWindow.addView(text);
				}
			}
			window = defaultWindow;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mMapView.removeView(mInfoWindow);
		mInfoWindow = window;
		mMapView.addView(window);
	}
}
