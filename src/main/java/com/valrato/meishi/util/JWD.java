package com.valrato.meishi.util;

/**
 * 经纬度: a point given as longitude and latitude in degrees.
 */
public class JWD {
	private final double lng;
	private final double lat;

	public JWD(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	/**
	 * Bearing from one point to the other, in degrees clockwise from north (0 to 360).
	 */
	public static double angle(JWD from, JWD to) {
		double lat1 = Math.toRadians(from.lat), lat2 = Math.toRadians(to.lat);
		double dLng = Math.toRadians(to.lng - from.lng);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}
}
