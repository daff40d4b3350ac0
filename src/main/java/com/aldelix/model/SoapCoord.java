package com.aldelix.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The coordGPS argument of getGPSAdresse: sent as a complex element with the children lat and lon.
 */
public class SoapCoord implements KvmSerializable {

	private final String mLat;
	private final String mLon;

	public SoapCoord(String lat, String lng) {
		mLat = lat;
		mLon = lng;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public Object getProperty(int index) {
		return index == 0 ? mLat : mLon;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = index == 0 ? "lat" : "lon";
	}
}
