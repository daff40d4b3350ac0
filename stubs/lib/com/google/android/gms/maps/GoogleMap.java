// Stand-in for the Maps renderer of Google Play services (not served by any registry, not rebuilt):
// only the members the app calls, plus getMarkers() to read back the markers that were added.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the markers, the listeners, the info window adapter and the last camera update. A marker's
 * info window is shown in the map's view; a click on it goes to the info window click listener.
 */
public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private CameraUpdate mCamera;
	private ViewGroup mMapView;

	GoogleMap() {
	}

	void setMapView(ViewGroup mapView) {
		mMapView = mapView;
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this::showInfoWindow);
		mMarkers.add(marker);
		return marker;
	}

	/** The markers added so far, in the order they were added. */
	public final List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public final void moveCamera(CameraUpdate update) {
		mCamera = update;
	}

	public final void animateCamera(CameraUpdate update) {
		mCamera = update;
	}

	public final UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * The adapter's getInfoWindow view, else its getInfoContents view, else a default window with
	 * the title and snippet, replaces whatever the map view showed.
	 */
	private void showInfoWindow(final Marker marker) {
		if (mMapView == null) {
			return;
		}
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
			TextView title = new TextView(mMapView.getContext());
			title.setTextColor(0xFF000000);
			title.setText(marker.getTitle());
			defaultWindow.addView(title);
			if (marker.getSnippet() != null) {
				TextView snippet = new TextView(mMapView.getContext());
				snippet.setTextColor(0xFF000000);
				snippet.setText(marker.getSnippet());
				defaultWindow.addView(snippet);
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
		mMapView.removeAllViews();
		mMapView.addView(window);
	}
}
