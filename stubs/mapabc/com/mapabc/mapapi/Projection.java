// Stand-in for the MapABC map SDK (com.mapabc.mapapi): only what the app calls.
package com.mapabc.mapapi;

import android.graphics.Point;

/**
 * Converts between E6 points and the MapView's pixels at its current centre and zoom.
 * Web-mercator scale: the whole world is 256 * 2^zoom pixels wide.
 */
public class Projection {
	private static final double MAX_LAT = 85.05112878;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double size = worldSize();
		GeoPoint c = mapView.getMapCenter();
		out.x = (int) Math.round(lonToX(in.getLongitudeE6(), size) - lonToX(c.getLongitudeE6(), size) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(latToY(in.getLatitudeE6(), size) - latToY(c.getLatitudeE6(), size) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize();
		GeoPoint c = mapView.getMapCenter();
		double wx = lonToX(c.getLongitudeE6(), size) + x - mapView.getWidth() / 2.0;
		double wy = latToY(c.getLatitudeE6(), size) + y - mapView.getHeight() / 2.0;
		double lon = wx / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2.0 * Math.PI * wy / size)));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel());
	}

	private static double lonToX(int lonE6, double size) {
		return (lonE6 / 1E6 + 180.0) / 360.0 * size;
	}

	private static double latToY(int latE6, double size) {
		double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, latE6 / 1E6));
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
	}
}
