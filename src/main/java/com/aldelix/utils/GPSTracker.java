package com.aldelix.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Device position from the platform location service: the last known GPS fix, else the last known
 * network fix. 0/0 means no fix.
 */
public class GPSTracker {

	private static GPSTracker sInstance;

	private Context mContext;

	private GPSTracker() {
	}

	/**
	 * The context is replaced on every call, so the settings dialog opens on the current screen.
	 */
	public static GPSTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GPSTracker();
		}
		sInstance.mContext = context;
		return sInstance;
	}

	/**
	 * True when location permission is held and a provider it allows is enabled: GPS needs fine
	 * location, network needs fine or coarse.
	 */
	public boolean canGetLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = hasFineLocation() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = (hasFineLocation() || hasCoarseLocation())
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gps || network;
	}

	public double getLatitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLongitude();
	}

	/**
	 * Offers to open the location settings.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Localisation désactivée");
		builder.setMessage("La localisation n'est pas activée. Voulez-vous ouvrir les paramètres de localisation ?");
		builder.setPositiveButton("Paramètres", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * The last known GPS fix, else the last known network fix, each read only with the permission
	 * it needs; null while there is none.
	 */
	private Location getLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		if (hasFineLocation()) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null && (hasFineLocation() || hasCoarseLocation())) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	private boolean hasFineLocation() {
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean hasCoarseLocation() {
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
