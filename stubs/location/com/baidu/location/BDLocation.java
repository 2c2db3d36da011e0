/*
 * Stand-in for the location SDK's BDLocation (outside code, not served by any registry): one fix,
 * read from the platform by LocationClient.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address line, or null when none is known. */
	public String getAddrStr() {
		return addrStr;
	}
}
