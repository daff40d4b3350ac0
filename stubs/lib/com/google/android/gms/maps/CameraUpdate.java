// Stand-in for the Maps renderer of Google Play services (not served by any registry, not rebuilt):
// only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move as made by CameraUpdateFactory: either bounds fitted into a size with a padding,
 * or a target with a zoom level.
 */
public final class CameraUpdate {

	private final LatLngBounds mBounds;
	private final int mWidth;
	private final int mHeight;
	private final int mPadding;
	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
		mBounds = bounds;
		mWidth = width;
		mHeight = height;
		mPadding = padding;
		mTarget = null;
		mZoom = 0;
	}

	CameraUpdate(LatLng target, float zoom) {
		mBounds = null;
		mWidth = 0;
		mHeight = 0;
		mPadding = 0;
		mTarget = target;
		mZoom = zoom;
	}
}
