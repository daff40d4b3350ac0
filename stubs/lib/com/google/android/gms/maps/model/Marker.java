// Stand-in for the Maps renderer of Google Play services (not served by any registry, not rebuilt):
// only the members the app calls.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.function.Consumer;

/**
 * A marker added to a GoogleMap, holding what its MarkerOptions gave, drawn as its icon (described
 * by its title) on the map. Equality is identity, so a marker can key a map.
 */
public final class Marker {

	private final String mTitle;
	private final String mSnippet;

	/** Made by GoogleMap.addMarker, which passes its markers' view and what a tap on the icon does. */
	public Marker(MarkerOptions options, ViewGroup markerViews, final Consumer<Marker> onTap) {
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		ImageView icon = new ImageView(markerViews.getContext());
		if (options.mIcon != null) {
			icon.setImageResource(options.mIcon.mResourceId);
		}
		icon.setContentDescription(mTitle);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTap.accept(Marker.this);
			}
		});
		markerViews.addView(icon);
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
