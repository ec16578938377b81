/*
 * Robolectric tests of the two map screens: ShopMapAct for one shop and ShopsMapAct for a list of
 * shops. Overlays, pixel positions and zoom are read straight off the MapView. setUp calls here(0,
 * 0), the position the first test treats as no position, and that test later moves it with here.
 * frame draws the map once and tap sends a down and an up event at one point. The second test
 * depends on their order: draw, tap the pin, draw again, then tap the label shown above the pin.
 */
package com.ralvitor.maapin.search;

import static com.ralvitor.maapin.AppRun.here;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.logic.search.ShopDetailBean;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.widget.StoreLocationOverlay;

@RunWith(RobolectricTestRunner.class)
public class ShopMapActsTest {
	@Before
	public void setUp() throws Exception {
		AppRun.startBackend();
		here(0, 0);
	}

	@Test
	public void oneShopAndMeFitTheMap() throws Exception {
		ShopDetailBean shop = new ShopDetailBean(); // as ShopDetailAct's shop_loc passes it without a fix
		shop.name = "老北京炸酱面馆";
		// Coordinates are integer micro-degrees: 39912500 is 39.9125°, the same scale as the
		// GeoPoints used in the assertions.
		shop.lat = 39912500;
		shop.lng = 116409000;
		ShopMapAct act = Robolectric.buildActivity(ShopMapAct.class, new Intent().putExtra("shop", shop)).setup().get();
		MapView map = (MapView) act.findViewById(R.id.shop_map);
		assertEquals(1, map.getOverlays().size()); // no position: the shop alone, in the centre
		assertTrue(map.getOverlays().get(0) instanceof StoreLocationOverlay);
		// With no position, the shop's point must project to the exact centre pixel, (width / 2,
		// height / 2).
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.getProjection().toPixels(new GeoPoint(39912500, 116409000), null));
		assertEquals(14, map.getZoomLevel());

		here(39.9330, 116.4540); // Sanlitun, about 5 km away
		act = Robolectric.buildActivity(ShopMapAct.class, new Intent().putExtra("shop", shop)).setup().get();
		map = (MapView) act.findViewById(R.id.shop_map);
		// With a position set, there are two overlays: the shop and the user's position.
		assertEquals(2, map.getOverlays().size());
		for (GeoPoint g : new GeoPoint[] { new GeoPoint(39912500, 116409000), new GeoPoint(39933000, 116454000) }) {
			// The Sanlitun point is here(39.9330, 116.4540) times 1000000. Both points must
			// project strictly inside the view, with a margin of at least one pixel from every
			// edge.
			Point p = map.getProjection().toPixels(g, null);
			assertTrue(p + " off the map", p.x > 0 && p.x < map.getWidth() && p.y > 0 && p.y < map.getHeight());
		}
		assertTrue(map.getZoomLevel() >= 12); // and not zoomed out further than needed
	}

	@Test
	public void tappedPointShowsItsShopAndOpensIt() {
		// Coordinates come as decimal-degree strings; the third shop has empty ones.
		PoiInfo[] pois = { poi("960", "老北京炸酱面馆", "39.9125", "116.4090"), poi("962", "海底捞火锅(西单店)", "39.9080", "116.3735"),
				poi("999", "没有坐标的店", "", "") };
		ShopsMapAct act = Robolectric.buildActivity(ShopsMapAct.class, new Intent().putExtra("poi_list", pois)).setup().get();
		MapView map = (MapView) act.findViewById(R.id.shop_map);
		assertEquals(2, map.getOverlays().size()); // the shop without a position is left out
		frame(map);
		Point p = map.getProjection().toPixels(new GeoPoint(39908000, 116373500), null);
		// Taps 10 pixels above the projected point of the Xidan shop.
		tap(map, p.x, p.y - 10); // the Xidan pin
		// Tapping the pin must recentre the map on that shop.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.getProjection().toPixels(new GeoPoint(39908000, 116373500), null));
		frame(map); // its name and address above it
		p = map.getProjection().toPixels(new GeoPoint(39908000, 116373500), null);
		// 45 pixels above the point lands on the name and address drawn after the second frame.
		tap(map, p.x, p.y - 45);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(ShopDetailAct.class.getName(), it.getComponent().getClassName());
		// The opened detail gets index 1, the Xidan shop's place in the passed array, and the full
		// three-shop array including the shop without coordinates.
		assertEquals(1, it.getIntExtra("index", -1));
		assertEquals(3, ((Object[]) it.getSerializableExtra("poi_list")).length);

		tap(map, 5, 5); // away from the pins: the name closes, nothing opens
		frame(map);
		tap(map, p.x, p.y - 45);
		// getNextStartedActivity consumed the earlier intent at the assertion above, so null here
		// means the tap after closing the name started nothing.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	private static PoiInfo poi(String id, String name, String lat, String lon) {
		PoiInfo p = new PoiInfo();
		p.id = id;
		p.name = name;
		// Every shop gets the same address 北京; only the coordinates differ.
		p.addr = "北京";
		p.poi_lat = lat;
		p.poi_lon = lon;
		return p;
	}

	/** the map draws itself (and its overlays) once */
	private static void frame(MapView map) {
		map.draw(new Canvas());
	}

	private static void tap(MapView map, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share the down time t and land on the same point, 50 ms apart, so the map
		// sees a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** my position as the location service or SetMyLocAct left it */
}
