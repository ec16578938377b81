// Stand-in for the MapABC map SDK (com.mapabc.mapapi): only what the app calls.
package com.mapabc.mapapi;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

/** Draws a Route as a line from start to end. */
public class RouteOverlay extends Overlay {
	private final Route route;
	private boolean drag;
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(MapActivity act, Route route) {
		this.route = route;
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(6);
		line.setColor(0xC03060E0);
	}

	public void enableDrag(boolean on) {
		drag = on;
	}

	public void addToMap(MapView mapView) {
		if (!mapView.getOverlays().contains(this))
			mapView.getOverlays().add(this);
		mapView.invalidate();
	}

	public void removeFromMap(MapView mapView) {
		mapView.getOverlays().remove(this);
		mapView.invalidate();
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (!shadow && !route.points.isEmpty()) {
			Path path = new Path();
			Point p = new Point();
			for (int i = 0; i < route.points.size(); i++) {
				mapView.getProjection().toPixels(route.points.get(i), p);
				if (i == 0)
					path.moveTo(p.x, p.y);
				else
					path.lineTo(p.x, p.y);
			}
			canvas.drawPath(path, line);
			mapView.getProjection().toPixels(route.points.get(0), p);
			dot.setColor(0xFF20A020);
			canvas.drawCircle(p.x, p.y, 8, dot);
			mapView.getProjection().toPixels(route.points.get(route.points.size() - 1), p);
			dot.setColor(0xFFE02020);
			canvas.drawCircle(p.x, p.y, 8, dot);
		}
		return super.draw(canvas, mapView, shadow, when);
	}
}
