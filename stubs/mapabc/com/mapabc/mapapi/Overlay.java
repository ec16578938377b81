// Stand-in for the MapABC map SDK (com.mapabc.mapapi): only what the app calls.
package com.mapabc.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Something drawn on the map; MapView calls these from dispatchDraw and its touch handling. */
public abstract class Overlay {

	public Overlay() {
	}

	/** @return true when the overlay wants to be drawn again (animation) */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	/** @return true when the tap was handled */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/** @return true when the event was handled */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
