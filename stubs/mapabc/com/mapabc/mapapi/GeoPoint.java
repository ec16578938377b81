// Stand-in for the MapABC map SDK (com.mapabc.mapapi): only what the app calls.
package com.mapabc.mapapi;

/** A point in micro-degrees (1E6), immutable. */
public class GeoPoint {
	private final int latE6;
	private final int lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}

	@Override
	public String toString() {
		return latE6 + "," + lonE6;
	}
}
