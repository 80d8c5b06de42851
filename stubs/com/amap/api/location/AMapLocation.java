// Stand-in for the AMap location SDK, which can't be had here: one fix, or an error code.
package com.amap.api.location;

public class AMapLocation {
	private int errorCode;
	private double latitude, longitude;

	AMapLocation(int errorCode, double latitude, double longitude) {
		this.errorCode = errorCode;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** no address lookup here */
	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}
}
