/*
 * Map overlay that draws a bitmap centred on a geographic point, projecting the point to screen
 * pixels on each draw so the bitmap follows panning and zooming; updateMyPoint replaces the point
 * used by later draws.
 */
package com.ralvitor.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;

public class MyLoctaionOverLay extends Overlay{

	public static final float radius = 20.0f;

    private Bitmap bitmap;

    private GeoPoint geoPoint;

    /**
     * Reused by every draw call rather than allocated per frame.
     */
    private Point pxPoint = new Point();

    public MyLoctaionOverLay(GeoPoint point, Bitmap bitmap) {
        this.geoPoint = point;
        this.bitmap = bitmap;
    }

    public void updateMyPoint(GeoPoint myp){
    	geoPoint = myp;
    }

    @Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		
		// A null point draws nothing, and the super call runs either way.
		if(geoPoint != null){
			mapView.getProjection().toPixels(geoPoint, pxPoint);
			canvas.drawBitmap(bitmap, pxPoint.x - bitmap.getWidth()/2, pxPoint.y - bitmap.getHeight()/2, null);
		}
				
		return super.draw(canvas, mapView, shadow, when);
	}
}
