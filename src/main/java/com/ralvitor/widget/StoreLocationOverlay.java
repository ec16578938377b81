/*
 * Draws a store marker on a map as a bitmap anchored at its bottom center, and, while selected, a
 * white rounded box above it holding the wrapped store name and address. draw recomputes the
 * marker's hit rectangle on each non-shadow pass, and onTap tests taps against that rectangle. A
 * tap on the marker selects it, pans the map to the point and moves the overlay to the end of the
 * map's overlay list so it is drawn over the others; a tap elsewhere deselects it. The current
 * field holds this overlay while selected and null otherwise.
 */
package com.ralvitor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.ralvitor.maapin.R;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class StoreLocationOverlay extends Overlay {

    /**
     * Maximum box row width in raw pixels; it is not scaled by screen density.
     */
    private final int MAX_ROW_WIDTH = 280;
    private final int padding = 5;

    /**
     * Only ever assigned this or null, so equals(current) works as this overlay's selected flag.
     */
    private StoreLocationOverlay current;

    private Bitmap pointBitmap;
    private Bitmap pointOnBitmap;

    private Paint innerPaint;
    private Paint outPaint;
    private MapController mapController;
    private List<Overlay> mapOverlays;

    private RectF pointMapRect;
    private RectF gotoRect;

    private GeoPoint geoPoint;
    private Context mContext;

    private String name = "";
    private String address = "";

    private Paint titlePaint;
    private Paint addressPaint;

    private MapView mapView;

    public StoreLocationOverlay(MapView mapView, String nam, GeoPoint point, String add) {
        super();
        innerPaint = new Paint();
        outPaint = new Paint();
        titlePaint = new Paint();
        addressPaint = new Paint();

        pointMapRect = new RectF();
        gotoRect = new RectF();

        this.name = nam;
        this.geoPoint = point;
        this.address = add;


        this.mapView = mapView;
        mapController = mapView.getController();
        // The live overlay list is kept so changeTopTxt can reorder it.
        mapOverlays = mapView.getOverlays();
        mContext = mapView.getContext();

        initPaint();
        initBitmap();
    }

    private void initPaint() {
        innerPaint.setARGB(255, 255, 255, 255);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
        outPaint.setARGB(80, 80, 80, 80);
        outPaint.setStyle(Paint.Style.STROKE);
        outPaint.setStrokeWidth(1);
        outPaint.setAntiAlias(true);
        titlePaint.setColor(0xff000000);
        float dm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mContext.getResources().getDisplayMetrics());
        titlePaint.setTextSize(dm);
        titlePaint.setAntiAlias(true);

        addressPaint.setColor(Color.GRAY);
        dm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, mContext.getResources().getDisplayMetrics());
        addressPaint.setTextSize(dm);
        addressPaint.setAntiAlias(true);
    }

    private void initBitmap() {
        pointBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.point2);
        pointOnBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.point2_on);
    }

    private ArrayList<String> getStringFilter(String argStr, Paint pa, int argWidthPx) {
        ArrayList<String> returnList = new ArrayList<String>();
        String currentString = "";
        for (int i = 0; i < argStr.length(); i++) {
            currentString += argStr.charAt(i);
            // Characters are added one at a time, and the one that reaches the limit stays on that
            // row, so a row can be slightly wider than argWidthPx.
            if (pa.measureText(currentString) >= argWidthPx) {
                returnList.add(currentString);
                currentString = "";
            }
        }
        if ("" != currentString) {
            returnList.add(currentString);
        }

        return returnList;
    }

    private void drawDetail(Canvas canvas, Point p) {
        // Row heights use the text size rounded up, not the measured font height.
        int row1Height = (int) Math.ceil(titlePaint.getTextSize());
        int row2Height = (int) Math.ceil(addressPaint.getTextSize());
        ArrayList<String> row1 = getStringFilter(name, titlePaint, MAX_ROW_WIDTH - padding * 2);
        ArrayList<String> row2 = getStringFilter(address, addressPaint, MAX_ROW_WIDTH - padding * 2);

        //-----------------------------calc rect size----------------------------------------------------
        int height = row1.size() * row1Height + row2.size() * row2Height + (row1.size() + row2.size() + 1) * padding;
        // Vertical gap between the box bottom and the point, 30 dp converted to pixels.
        int triHeight = (int) (30 * mContext.getResources().getDisplayMetrics().density);
        float rWidth = MAX_ROW_WIDTH + padding * 2;

        // When both texts fit on one row each, the box shrinks to the longer text plus 10 px
        // instead of the fixed 290 px.
        if (row1.size() < 2 && row2.size() < 2) {
            float textLen1 = titlePaint.measureText(name);
            float textLen2 = addressPaint.measureText(address);

            if (textLen1 > textLen2) {
                rWidth = textLen1 + 10;
            } else {
                rWidth = textLen2 + 10;
            }
        }
        //-----------------------set gotoRect-------------------------------------------------------
        gotoRect.set(p.x - rWidth / 2, p.y - triHeight - height, p.x + rWidth / 2, p.y - triHeight);

        // draw round rect
        canvas.drawRoundRect(gotoRect, 10, 10, innerPaint);
        canvas.drawRoundRect(gotoRect, 10, 10, outPaint);

        //draw content
        for (int i = 0; i < row1.size(); i++) {
            // Row i's baseline sits (i + 1) * (rowHeight + padding) below the box top, which
            // leaves one padding gap above the first row.
            canvas.drawText(row1.get(i), p.x - rWidth / 2 + padding,
                    p.y - triHeight - height + (i + 1) * (row1Height + padding), titlePaint);
        }
        for (int j = 0; j < row2.size(); j++) {
            // Address rows start below all title rows, continuing the same spacing.
            canvas.drawText(row2.get(j), p.x - rWidth / 2 + padding,
                    p.y - triHeight - height + (row1.size() * (row1Height + padding))
                            + (j + 1) * (row2Height + padding), addressPaint);
        }
    }

    @Override
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {

        Projection projection = mapView.getProjection();

        // The shadow pass draws nothing here.
        if (shadow == false) //main map himself
        {
            GeoPoint gp = geoPoint;
            Point p = new Point();
            projection.toPixels(gp, p);

            //set point map rect
            pointMapRect.set(p.x - pointBitmap.getWidth() / 2,
                    p.y - pointBitmap.getHeight(),
                    p.x + pointBitmap.getWidth() / 2,
                    p.y);

            // The detail box is drawn before the marker so that the highlighted marker stays on
            // top.
            if (equals(current)) {
                drawDetail(canvas, p);
                canvas.drawBitmap(pointOnBitmap,
                        p.x - pointOnBitmap.getWidth() / 2,
                        p.y - pointOnBitmap.getHeight(), null);
            } else {
                canvas.drawBitmap(pointBitmap,
                        p.x - pointBitmap.getWidth() / 2,
                        p.y - pointBitmap.getHeight(), null);
            }
        }

        return super.draw(canvas, mapView, shadow, when);
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point point = new Point();
        mapView.getProjection().toPixels(p, point);

        // Hit-testing uses the rectangle from the last draw pass, so it follows the marker as last
        // shown on screen.
        if (pointMapRect.contains(point.x, point.y)) {
            if (! equals(current)) {
                current = this;
            }
            // Pans the map so the selected store comes to the center.
            mapController.animateTo(geoPoint);
            changeTopTxt();
        } else {
            if (equals(current)) {
                current = null;
            }
        }

        return super.onTap(p, mapView);
    }

    private void changeTopTxt() {

        int index = mapOverlays.indexOf(this);
        //swap this overlay with the last one so it is drawn on top
        mapOverlays.set(index, mapOverlays.get(mapOverlays.size() - 1));
        mapOverlays.set(mapOverlays.size() - 1, this);

        mapView.invalidate();

    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            //click box
            if (current != null) {
                if (equals(current)) {
                    if (current.gotoRect != null) {
                        if (current.gotoRect.contains(e.getX(), e.getY())) {
                        }
                    }
                }
            }
        }

        return super.onTouchEvent(e, mapView);
    }

    public void setGeoPoint(GeoPoint point) {
        // The hit rectangle updates on the next draw triggered by this invalidate.
        this.geoPoint = point;
        mapView.invalidate();
    }

}
