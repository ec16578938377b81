/*
 * Shows the POIs passed in the EXTRA_POI_LIST extra on a map, plus the device location when the
 * GPS gives one, and fits the view to them. init builds a marker overlay per POI with usable
 * coordinates and tracks their bounding box in microdegrees (E6), then zooms by the larger span
 * and centers on the midpoint. The markers share the activity's current field. Tapping a marker
 * makes it current, moves it to the end of the overlay list so it draws on top, and shows a bubble
 * with its name and address. Touching that bubble opens ShopDetailAct with the whole list and that
 * POI's index.
 */
package com.ralvitor.maapin.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.logic.map.MapLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseMapAct;
import com.ralvitor.util.gps.GPSConstInfo;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Projection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopsMapAct extends BaseMapAct {
	protected MapView mapView;
	protected MapController mapController;
	private List<Overlay> mapOverlays;
	private StoreLocationOverlay current;
	private Object[] pois;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_map);
		init();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void init() {
		mapView = (MapView) findViewById(R.id.shop_map);
		mapView.setBuiltInZoomControls(true);
		// The extra holds an array of PoiInfo, kept as Object[] so the same array can be passed on
		// to ShopDetailAct.
		pois = (Object[]) getIntent().getSerializableExtra(IntentExtras.EXTRA_POI_LIST);
		mapOverlays = mapView.getOverlays();
		mapController = mapView.getController();
		int myLat = GPSConstInfo.getLatitudeE6();
		int myLon = GPSConstInfo.getLongitudeE6();
		// Zero means "unset" for each bound, so a first value is taken as is and a coordinate of
		// exactly 0 counts as missing, as it does for the GPS fix.
		int minLat = 0, minLon = 0, maxLat = 0, maxLon = 0;
		if (myLat != 0 && myLon != 0) {
			mapOverlays.add(new MyLocationOverlay(new GeoPoint(myLat, myLon)));
			minLat = myLat;
			minLon = myLon;
			maxLat = myLat;
			maxLon = myLon;
		}
		for (int i = 0; i < pois.length; i++) {
			PoiInfo poi = (PoiInfo) pois[i];
			// A POI whose latitude or longitude is null or not a number makes strToIntE6 throw,
			// and the empty catch skips just that POI.
			try {
				StoreLocationOverlay slo = new StoreLocationOverlay(poi.id, poi.name, strToIntE6(poi.poi_lat),
						strToIntE6(poi.poi_lon), poi.addr);
				if (slo.dLat != 0 && slo.dLon != 0) {
					mapOverlays.add(slo);
					if (minLat == 0)
						minLat = slo.dLat;
					else
						minLat = Math.min(slo.dLat, minLat);
					if (maxLat == 0)
						maxLat = slo.dLat;
					else
						maxLat = Math.max(slo.dLat, maxLat);
					if (minLon == 0)
						minLon = slo.dLon;
					else
						minLon = Math.min(slo.dLon, minLon);
					if (maxLon == 0)
						maxLon = slo.dLon;
					else
						maxLon = Math.max(slo.dLon, maxLon);
				}
			} catch (Exception e) {}
		}
		// The larger span picks the zoom, e.g. latitudes spanning 20000 (0.02°) and longitudes
		// 50000 (0.05°) pass 50000 to MapLogic.getZoom. With no usable point all bounds stay 0, so
		// the span is 0 and the map centers on (0,0).
		int max = Math.max(maxLat - minLat, maxLon - minLon);
		mapController.setZoom(MapLogic.getZoom(max));
		mapController.animateTo(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
	}

	/**
	 * Parses degrees and scales to truncated microdegrees, e.g. "30.5" becomes 30500000; a null or
	 * malformed string throws.
	 */
	private int strToIntE6(String d) throws Exception {
		double b = 0.0;
		try {
			b = Double.parseDouble(d);
		} catch (Exception e) {
			throw e;
		}
		return (int) (b * 1E6);
	}

	/**
	 * Draws the device position as its icon centered inside a translucent circle whose size
	 * follows the zoom level.
	 */
	public class MyLocationOverlay extends Overlay {
		private Paint innerPaint, outPaint;
		private Bitmap bitmap;
		private Point pxPoint;
		private GeoPoint geoPoint;
		public int radius = 120;
		public final int max_r = 120;
		public final int mini_r = 10;

		public MyLocationOverlay(GeoPoint point) {
			innerPaint = new Paint();
			outPaint = new Paint();
			pxPoint = new Point();
			geoPoint = point;
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_loc);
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
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			int i = mapView.getZoomLevel();
			// halve the radius for each zoom level below 16, but keep it at least mini_r
			if (i >= 16) {
				radius = max_r;
			} else {
				// E.g. zoom 13 gives 120 >> 3 = 15 px; zoom 12 gives 7, raised to mini_r, 10.
				radius = max_r >> (16 - i);
				radius = Math.max(mini_r, radius);
			}
			mapView.getProjection().toPixels(geoPoint, pxPoint);
			canvas.drawCircle(pxPoint.x, pxPoint.y, radius, innerPaint);
			// The outline is one pixel wider than the fill so it rings the translucent disc; the
			// icon is then centered on the point.
			canvas.drawCircle(pxPoint.x, pxPoint.y, radius + 1, outPaint);
			canvas.drawBitmap(bitmap, pxPoint.x - bitmap.getWidth() / 2F, pxPoint.y - bitmap.getHeight() / 2F, null);
			return super.draw(canvas, mapView, shadow, when);
		}

	}

	/**
	 * One POI marker. Its screen rectangles are refreshed on every draw, so tap and touch tests
	 * use where it was last drawn.
	 */
	public class StoreLocationOverlay extends Overlay {
		private Paint innerPaint = new Paint(), outPaint = new Paint(), titlePaint = new Paint(),
				addressPaint = new Paint();
		/**
		 * Bubble width when a text wraps; rows wrap at 270 px in drawDetail, leaving room inside
		 * this width.
		 */
		private static final int MAX_ROW_WIDTH = 280;

		private Bitmap pointBitmap;
		private Bitmap pointOnBitmap;
		private final int padding = 5;

		/**
		 * Row heights match the 16 and 13 text sizes of titlePaint and addressPaint.
		 */
		private final int row1Height = 16;
		private final int row2Height = 13;
		private String id = "", name = "", address = "";
		private int dLat, dLon;
		private RectF pointMapRect = new RectF(), gotoRect = new RectF();

		public StoreLocationOverlay(String id, String nam, int lat, int lng, String add) {
			this.id = id;
			name = nam;
			dLat = lat;
			dLon = lng;
			address = add;
			initPaint();
			initBitmap();
		}

		private void initPaint() {
			innerPaint.setARGB(255, 255, 255, 255);
			innerPaint.setStyle(Paint.Style.FILL);
			innerPaint.setAntiAlias(true);
			outPaint.setARGB(80, 80, 80, 80);
			outPaint.setStyle(Paint.Style.STROKE);
			outPaint.setStrokeWidth(1f);
			outPaint.setAntiAlias(true);
			titlePaint.setColor(Color.BLACK);
			titlePaint.setTextSize(16);
			titlePaint.setAntiAlias(true);
			addressPaint.setColor(Color.GRAY);
			addressPaint.setTextSize(13);
			addressPaint.setAntiAlias(true);
		}

		private void initBitmap() {
			pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point2);
			pointOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point2_on);
		}

		// splits the text into rows, starting a new row once the measured width reaches argWidthPx
		private ArrayList<String> getStringFilter(String argStr, Paint pa, int argWidthPx) {
			ArrayList<String> returnList = new ArrayList<String>();
			int measurePaddingLeft = 0;
			int measurePaddingRight = 0;
			String currentString = "";
			for (int i = 0; i < argStr.length(); i++) {
				currentString = currentString + argStr.charAt(i);
				// A row closes as soon as it reaches the limit, so the character that crosses it
				// stays in that row; both paddings are zero.
				if (pa.measureText(currentString) >= argWidthPx - measurePaddingLeft - measurePaddingRight) {
					returnList.add(currentString);
					currentString = "";
				}
			}
			if ("" != currentString)
				returnList.add(currentString);
			return returnList;
		}

		private void drawDetail(Canvas canvas, Point pxPoint) {
			final int MAX = 270;
			ArrayList<String> list1 = getStringFilter(name, titlePaint, MAX);
			ArrayList<String> list2 = getStringFilter(address, addressPaint, MAX);

			// Each row's height plus a padding before every row and one after the last, e.g. one
			// title row and two address rows: 16 + 2*13 + 4*5 = 62.
			int height = list1.size() * row1Height + list2.size() * row2Height + (list1.size() + list2.size() + 1)
					* padding;

			float rWidth;
			// When neither text wraps, the bubble fits the wider text plus padding on both sides;
			// otherwise it takes the fixed 280 + 10.
			if (list1.size() < 2 && list2.size() < 2) {
				float nameSize = titlePaint.measureText(name);
				float addressSize = addressPaint.measureText(address);
				if (nameSize > addressSize) {
					rWidth = nameSize + padding * 2;
				} else {
					rWidth = addressSize + padding * 2;
				}
			} else {
				rWidth = MAX_ROW_WIDTH + padding * 2;
			}
			// The bubble's bottom sits 30 px above the marker point, and gotoRect keeps its bounds
			// for onTouchEvent.
			gotoRect.set(pxPoint.x - rWidth / 2F, pxPoint.y - 30 - height, pxPoint.x + rWidth / 2F, pxPoint.y - 30);
			canvas.drawRoundRect(gotoRect, 10, 10, innerPaint);
			canvas.drawRoundRect(gotoRect, 10, 10, outPaint);
			// Baselines step down by row height plus padding from the bubble top, so the first
			// title baseline is 21 px below it; address rows start after all title rows.
			for (int i = 0, len = list1.size(); i < len; i++)
				canvas.drawText(list1.get(i), pxPoint.x - rWidth / 2F + padding, pxPoint.y - 30 - height + (i + 1)
						* (row1Height + padding), titlePaint);
			for (int i = 0, len = list2.size(); i < len; i++)
				canvas.drawText(list2.get(i), pxPoint.x - rWidth / 2F + padding, pxPoint.y - 30 - height + list1.size()
						* (row1Height + padding) + (i + 1) * (row2Height + padding), addressPaint);

		}

		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			Projection projection = mapView.getProjection();
			// Draws only on the non-shadow pass; the pin is anchored by its bottom centre at the
			// geo point.
			if (!shadow) {
				GeoPoint gp = new GeoPoint(dLat, dLon);
				Point p = new Point();
				projection.toPixels(gp, p);

				pointMapRect.set(p.x - pointBitmap.getWidth() / 2, p.y - pointBitmap.getHeight(), p.x
						+ pointBitmap.getWidth() / 2, p.y);

				if (this.equals(current)) {
					canvas.drawBitmap(pointOnBitmap, p.x - pointOnBitmap.getWidth() / 2,
							p.y - pointOnBitmap.getHeight(), null);
					drawDetail(canvas, p);
				} else {
					canvas.drawBitmap(pointBitmap, p.x - pointBitmap.getWidth() / 2, p.y - pointBitmap.getHeight(), null);
				}
			}
			return super.draw(canvas, mapView, shadow, when);
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			Point point = new Point();
			mapView.getProjection().toPixels(p, point);
			// Every marker sees the tap: the hit one becomes current, and the current one clears
			// the field when the tap misses it.
			if (pointMapRect.contains(point.x, point.y)) {
				if (!this.equals(current)) {
					current = this;
				}
				mapController.animateTo(new GeoPoint(dLat, dLon));
				changeTopTxt();
			} else {
				if (this.equals(current)) current = null;
			}
			return super.onTap(p, mapView);
		}

		private void changeTopTxt() {
			int index = mapOverlays.indexOf(this);
			// Swaps this overlay with the last so it draws on top, e.g. [me, A, B, C] with A
			// tapped becomes [me, C, B, A].
			mapOverlays.set(index, mapOverlays.get(mapOverlays.size() - 1));
			mapOverlays.set(mapOverlays.size() - 1, this);
			mapView.invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent e, MapView mapView) {
			// Only a press inside the current marker's last drawn bubble opens the detail screen.
			if (e.getAction() == MotionEvent.ACTION_DOWN && current != null && this.equals(current)
					&& current.gotoRect != null && current.gotoRect.contains(e.getX(), e.getY())) {
				try {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ShopDetailAct.class);
					intent.putExtra(IntentExtras.EXTRA_POI_LIST, (Serializable) pois);
					intent.putExtra("index", getIndexById(id));
					startActivity(intent);
				} catch (Exception ex) {}
			}
			return super.onTouchEvent(e, mapView);
		}

		private int getIndexById(String id) {
			if (!TextUtils.isEmpty(id)) {
				for (int i = 0; i < pois.length; i++) {
					PoiInfo info = (PoiInfo) pois[i];
					if (id.equals(info.id)) return i;
				}
			}
			// Falls back to index 0 when the id is empty or matches no POI, so the first POI is
			// shown.
			return 0;
		}
	}
}
