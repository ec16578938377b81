// Stand-in for the MapABC map SDK (com.mapabc.mapapi): only what the app calls.
package com.mapabc.mapapi;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.setZoomLevel(zoom);
	}

	/** No animation here: the centre jumps to the point. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}
}
