/*
 * Shows a shop from the shop extra on a map with a StoreLocationOverlay and, when a current
 * location is known, the user's position as well. Without a location, the map centres on the shop
 * at a fixed zoom. With one, the zoom and centre are derived from both points so that both fit.
 * MyLocationOverlay draws the user's marker bitmap at its projected screen position on each map
 * draw.
 */
package com.ralvitor.maapin.search;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;

import com.ralvitor.logic.map.MapLogic;
import com.ralvitor.logic.search.ShopDetailBean;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseMapAct;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.StoreLocationOverlay;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;

import java.util.List;

public class ShopMapAct extends BaseMapAct {
    private MapView mapView;
    private MapController mapController;
    private List<Overlay> mapOverlays;
    private GeoPoint shopPoint, myPoint;
    private MyLocationOverlay myOverLay;

    @Override
    protected void onCreate(Bundle arg0) {
	super.onCreate(arg0);
	setContentView(R.layout.shop_map);
	mapView = (MapView) findViewById(R.id.shop_map);
	mapController = mapView.getController();
	mapOverlays = mapView.getOverlays();
	mapView.setBuiltInZoomControls(true);

	ShopDetailBean bean = (ShopDetailBean) this.getIntent().getExtras()
		.getSerializable("shop");

	shopPoint = new GeoPoint(bean.lat, bean.lng);
	StoreLocationOverlay storeOverLay = new StoreLocationOverlay(
		mapView, bean.name, shopPoint, bean.addr);
	mapOverlays.add(storeOverLay);

	myPoint = new GeoPoint(GPSConstInfo.getLatitudeE6(),
		GPSConstInfo.getLongitudeE6());
	// A latitude of 0 from GPSConstInfo is treated as no known location.
	if (null == myPoint || 0 == myPoint.getLatitudeE6()) {
	    mapController.setZoom(14);
	    mapController.setCenter(shopPoint);
	} else {
	    // zoom so that both the shop and the current location are visible
	    int distance = Math.max(Math.abs(myPoint.getLatitudeE6()
		    - shopPoint.getLatitudeE6()), Math.abs(myPoint
		    .getLongitudeE6() - shopPoint.getLongitudeE6()));
	    // distance is the larger of the latitude and longitude gaps in millionths of a degree,
	    // e.g. gaps of 10,000 and 5,000 give 10,000; MapLogic turns it into a zoom level, which is
	    // lowered by one when above zero.
	    int ponit = MapLogic.getZoom(distance);
	    if (ponit > 0) {
		ponit--;
	    }
	    mapController.setZoom(ponit);
	    myOverLay = new MyLocationOverlay(myPoint, BitmapFactory
		    .decodeResource(getResources(), R.drawable.my_loc));
	    mapOverlays.add(myOverLay);

	    // The centre is the midpoint of the two points, e.g. latitudes 39,900,000 and 39,910,000
	    // give 39,905,000.
	    GeoPoint centerPot = new GeoPoint(
		    (shopPoint.getLatitudeE6() + myPoint.getLatitudeE6()) / 2,
		    (shopPoint.getLongitudeE6() + myPoint.getLongitudeE6()) / 2);
	    mapController.setCenter(centerPot);
	}
    }

    public class MyLocationOverlay extends com.mapabc.mapapi.Overlay {
	private GeoPoint geoPoint;
	private Bitmap bitmap;
	private Paint innerPaint = new Paint();
	private Paint outPaint = new Paint();
	private Point pxPoint = new Point();
	public static final float radius = 20f;

	public MyLocationOverlay(GeoPoint geoPoint, Bitmap bitmap) {
	    super();
	    this.geoPoint = geoPoint;
	    this.bitmap = bitmap;
	    initPaint();
	}

	private void initPaint() {
	    innerPaint.setARGB(125, 192, 184, 216);
	    innerPaint.setStyle(Paint.Style.FILL);
	    innerPaint.setAntiAlias(true);

	    outPaint.setARGB(255, 144, 144, 216);
	    outPaint.setStyle(Paint.Style.STROKE);
	    outPaint.setStrokeWidth(1.5f);
	    outPaint.setAntiAlias(true);
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
		long when) {
	    // The point is projected again on each draw so the marker follows panning and zooming;
	    // subtracting half the bitmap size centres it, e.g. a 40x40 icon at pixel (200,300) is
	    // drawn from (180,280).
	    mapView.getProjection().toPixels(geoPoint, pxPoint);
	    canvas.drawBitmap(bitmap, pxPoint.x - bitmap.getWidth() / 2,
		    pxPoint.y - bitmap.getHeight() / 2, null);
	    return super.draw(canvas, mapView, shadow, when);
	}
    }
}
