/*
 * Shows the practitioners found by the search screen as markers on a Google map, centers the
 * camera so all of them fit, and opens directions when a marker's info window is tapped. The list
 * comes from DataManager, and the optique or dentaire label comes from the intent extra. mapMarker
 * links each added Marker to its TiersItelis so the click handler can find the practitioner. The
 * pause and resume timing mirrors the search screen and uses the same DataManager state.
 */
package com.aldelix.activities;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelix.R;
import com.aldelix.data.DataManager;
import com.aldelix.model.CustomMarkerGMap;
import com.aldelix.model.TiersItelis;
import com.aldelix.utils.GPSTracker;
import com.aldelix.widget.FontTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ItelisMapActivity extends FragmentActivity {

	private FontTextView mtextViewCategory;
	private ArrayList<TiersItelis> mTiersItelis;
	/**
	 * Filled only by initMarkers. The info-window listener looks up the tapped marker here to get
	 * its coordinates.
	 */
	private Map<Marker, TiersItelis> mapMarker;
	/**
	 * Stays false when the extra is missing, so the label then reads "dentaire".
	 */
	private boolean isOptique;
	private GoogleMap mMap;

	public static final String ARGUMENT_IS_OPTIQUE = "isoptique";
	Context mContext;

    private static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 201;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get context
		mContext = this;

		// Init map of markers
		mapMarker = new HashMap<Marker, TiersItelis>();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout customView = (RelativeLayout) inflater.inflate(R.layout.custom_action_bar_title, null);
		ImageView backButton = (ImageView) customView.findViewById(R.id.back_btn);
		TextView rightButton = (TextView) customView.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);
		TextView textView = (TextView) customView.findViewById(R.id.title_txt);
		textView.setText("trouver un professionnel de santé");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Uses the platform ActionBar, not a support one, with the same custom title view as the
		// search screen.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(customView, params);

		Bundle args = this.getIntent().getExtras();
		if (args != null) {
			if (args.containsKey(ARGUMENT_IS_OPTIQUE)) {
				isOptique = args.getBoolean(ARGUMENT_IS_OPTIQUE);
			}

		}
		setContentView(R.layout.activity_map_pro);

		mTiersItelis = DataManager.getInstance(mContext).getTiersItelis();

		mtextViewCategory = (FontTextView) findViewById(R.id.textViewCategory);

		// getMap can return null, for example when the map cannot be shown. Markers, the
		// info-window adapter and the click listener are only set when a map was returned.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		if (mMap != null) {
			mMap.setInfoWindowAdapter(new CustomMarkerGMap(inflater));
		}

		if (isOptique) {
			mtextViewCategory.setText("optique");
		} else {
			mtextViewCategory.setText("dentaire");
		}

		if (mMap != null) {
			initMarkers();

			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					TiersItelis tiers = mapMarker.get(marker);

					// With a location available, opens a Google Maps directions URL from the
					// user's position (saddr) to the practitioner (daddr). Without one, it opens
					// just the practitioner's point with a q=loc: query.
					if (GPSTracker.getInstance(mContext).canGetLocation()) {
						// Getting user location to build route
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"
								+ "saddr=" + GPSTracker.getInstance(mContext).getLatitude() + ","
								+ GPSTracker.getInstance(mContext).getLongitude() + "&"
								+ "daddr=" + tiers.getLat() + "," + tiers.getLon()));

						startActivity(intent);

					} else {
						String geoUri = "http://maps.google.com/maps?q=loc:" + tiers.getLat() + ","
								+ tiers.getLon();
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
						startActivity(intent);
					}
				}
			});
		}

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_ACCESS_FINE_LOCATION);
            }
        }

	}

	/**
	 * Fits the camera to the bounding box of all practitioners. For example, points at (48.8, 2.3)
	 * and (48.9, 2.4) give southwest (48.8, 2.3) and northeast (48.9, 2.4), with 50 px of padding.
	 */
	private void centerOverlays() {

		if (mTiersItelis != null && mTiersItelis.size() > 0) {

			/*
			 * we create a bounding box to center the map on the pro markers and
			 * center the map on the NE and SW coordinates
			 */
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			for (int i = 0; i < mTiersItelis.size(); i++) {
				LatLng mLatLng = new LatLng(Double.valueOf(mTiersItelis.get(i).getLat()), Double.valueOf(mTiersItelis
						.get(i).getLon()));
				builder.include(mLatLng);
			}

			// Passing explicit width and height lets newLatLngBounds work before the map has been
			// laid out. The screen size stands in for the map view's size.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels, 50));

		}
	}

	/**
	 * Adds one marker per practitioner, records it in mapMarker, and then centers the camera. It
	 * is called from onCreate only after mMap has been checked for null.
	 */
	public void initMarkers() {

		if (mTiersItelis != null) {
			for (int j = 0; j < mTiersItelis.size(); j++) {
				TiersItelis tiers = mTiersItelis.get(j);
				System.out.println(tiers.getNom());
				MarkerOptions itemMarker = new MarkerOptions();

				itemMarker.position(new LatLng(Double.valueOf(tiers.getLat()), Double.valueOf(tiers.getLon())));
				itemMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker));

				// Dentists are titled "Dr. " with last name and first name. Other practitioners
				// use their sign, or their company name when the sign is "Sans Enseigne".
				if (tiers.getCategorie().equalsIgnoreCase("Chirurgiens Dentistes")) {
					itemMarker.title("Dr. " + tiers.getNom() + " " + tiers.getPrenom());
				} else {
					if (tiers.getEnseigne().equalsIgnoreCase("Sans Enseigne")) {
						itemMarker.title(tiers.getRSociale());
					} else {
						itemMarker.title(tiers.getEnseigne());
					}

				}

				// The snippet has three lines: phone, address parts, then postal code and city.
				// "ARRONDISSEMENT" is removed from the city name.
				itemMarker.snippet("Tel : " + tiers.getTelephone() + "\n" + tiers.getAdresse1() + " "
						+ tiers.getAdresse2() + " " + tiers.getAdresse3() + "\n" + tiers.getCodePostal() + " "
						+ tiers.getVille().replace("ARRONDISSEMENT", ""));

				Marker marker = mMap.addMarker(itemMarker);
				mapMarker.put(marker, tiers);

			}
			centerOverlays();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TIME PAUSED", "==========>" + System.currentTimeMillis());
		if (!DataManager.getInstance(mContext).isOnDisconnectAction()) {
			DataManager.getInstance(mContext).setCurrentTimePaused(System.currentTimeMillis());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		long mCurrentTime = System.currentTimeMillis();
		// 600000 ms (ten minutes) since the last stored pause closes the map and sets the shared
		// disconnect flag.
		if ((mCurrentTime - DataManager.getInstance(mContext).getCurrentTimePaused()) > 10 * 60 * 1000) {
			Log.d("DISCONNECT TIME", "==========>" + mCurrentTime);
			DataManager.getInstance(mContext).setOnDisconnectAction(true);
			finish();
		}
	}
}
