// Stand-in for the MapABC map SDK (com.mapabc.mapapi): only what the app calls.
// No tiles are drawn: a plain background, then the overlays.
package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1, MAX_ZOOM = 19;

	// Beijing, level 12 until the app says otherwise
	private GeoPoint center = new GeoPoint(39908700, 116397500);
	private int zoom = 12;
	private boolean builtInZoomControls;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setBuiltInZoomControls(boolean on) {
		// Here the flag is only stored and no zoom buttons ever appear, whereas the SDK's map view
		// shows built-in zoom controls when this is on.
		builtInZoomControls = on;
	}

	public int getZoomLevel() {
		return zoom;
	}

	GeoPoint getMapCenter() {
		return center;
	}

	void setMapCenter(GeoPoint p) {
		center = new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
		invalidate();
	}

	void setZoomLevel(int z) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
		invalidate();
	}

	/**
	 * An empty onLayout leaves any child views unplaced, whereas the SDK's map view positions its
	 * children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		super.dispatchDraw(canvas);
		long when = getDrawingTime();
		Overlay[] all = overlays.toArray(new Overlay[0]);
		for (Overlay o : all)
			o.draw(canvas, this, true, when);
		for (Overlay o : all)
			o.draw(canvas, this, false, when);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Overlay[] all = overlays.toArray(new Overlay[0]);
		for (int i = all.length - 1; i >= 0; i--) {
			if (all[i].onTouchEvent(ev, this))
				return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - downX) <= slop && Math.abs(ev.getY() - downY) <= slop) {
				GeoPoint p = projection.fromPixels((int) ev.getX(), (int) ev.getY());
				for (int i = all.length - 1; i >= 0; i--) {
					if (all[i].onTap(p, this))
						break;
				}
				invalidate();
			}
		}
		return true;
	}
}
