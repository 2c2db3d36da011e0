package com.valrato.meishi.mars;

/**
 * A GPS point (x longitude, y latitude) and its offset (mars) coordinates, which
 * GPSChange.completeMars fills in.
 */
public class Coord {
	private final double gpsX;
	private final double gpsY;
	private double marsX;
	private double marsY;

	public Coord(double gpsX, double gpsY) {
		this.gpsX = gpsX;
		this.gpsY = gpsY;
	}

	public double getGpsX() {
		return gpsX;
	}

	public double getGpsY() {
		return gpsY;
	}

	public double getMarsX() {
		return marsX;
	}

	public void setMarsX(double marsX) {
		this.marsX = marsX;
	}

	public double getMarsY() {
		return marsY;
	}

	public void setMarsY(double marsY) {
		this.marsY = marsY;
	}
}
