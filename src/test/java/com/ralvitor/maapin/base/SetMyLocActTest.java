/*
 * Exercises SetMyLocAct, where the user sets a location from an address search, a long press on
 * the map, the GPS fix or the merchant's shop position. setUp wipes the saved choice, the static
 * coordinates in GPSConstInfo and CityManager, the city code and the temporary client, so each
 * test starts with nothing. Results are read from GPSConstInfo's use_type preference, its E6
 * coordinates and the next request's parameters through AppRun.head. In these tests use_type reads
 * 2 for a searched or pressed point, 1 for GPS and 3 for the shop.
 */
package com.ralvitor.maapin.base;

import static com.ralvitor.maapin.AppRun.head;
import static com.ralvitor.maapin.AppRun.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.logic.CityManager;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.util.gps.GPSConstInfo;

@RunWith(RobolectricTestRunner.class)
public class SetMyLocActTest {
	@Before
	public void setUp() throws Exception {
		AppRun.startBackend();
		// no position, no city, no shop: static state survives other tests
		GPSConstInfo.sp.edit().clear().commit();
		GPSConstInfo.gpsLat = GPSConstInfo.gpsLon = 0;
		// setStatic assigns the named static field of the given class.
		setStatic(GPSConstInfo.class, "latitude", 0d);
		setStatic(GPSConstInfo.class, "longitude", 0d);
		setStatic(GPSConstInfo.class, "avilable", false);
		setStatic(CityManager.class, "latitude", 0d);
		setStatic(CityManager.class, "longitude", 0d);
		HttpConfig.cityNum = "";
		MPApplication.clientTemp = null;
	}

	@Test
	public void searchedAddressBecomesMyLocationAndCity() {
		SetMyLocAct act = Robolectric.buildActivity(SetMyLocAct.class).setup().get();
		((EditText) act.findViewById(R.id.input_text)).setText("上海 外滩");
		act.findViewById(R.id.btn_search).performClick();
		// The search shows a pick list of matches; the first one, written without the space, is
		// chosen before committing.
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("上海外滩", pick.getListView().getItemAtPosition(0));
		shadowOf(pick.getListView()).performItemClick(0);
		act.findViewById(R.id.btn_commit).performClick();
		assertTrue(act.isFinishing());
		assertEquals(2, GPSConstInfo.sp.getInt("use_type", 0));
		// head reads the lat and lon parameters the next request will carry, and 1e-5 allows for
		// rounding of the stored doubles. The city code follows from the chosen point
		// asynchronously, so it is polled.
		assertEquals(31.24, Double.parseDouble(head("lat")), 1e-5); // sent with the next request
		assertEquals(121.49, Double.parseDouble(head("lon")), 1e-5);
		assertTrue(AppRun.runUntil(() -> "021".equals(head("city")), 10000));
	}

	@Test
	public void longPressOnTheMapSetsTheManualPoint() {
		SetMyLocAct act = Robolectric.buildActivity(SetMyLocAct.class).setup().get();
		MapView map = (MapView) act.findViewById(R.id.map);
		int[] at = new int[2];
		map.getLocationInWindow(at);
		// The press point is 40 pixels right of the map's middle and level with its centre in
		// window coordinates. Subtracting the map's top from y gives the map-local pixel that
		// fromPixels turns into the expected point.
		int x = map.getWidth() / 2 + 40, y = at[1] + map.getHeight() / 2;
		GeoPoint pressed = map.getProjection().fromPixels(x, y - at[1]);
		long t = SystemClock.uptimeMillis();
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper for 600 ms before the up event lets the long-press timeout fire,
		// so the gesture counts as a long press rather than a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		act.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(((RadioButton) act.findViewById(R.id.check_1)).isChecked());
		assertFalse(((RadioButton) act.findViewById(R.id.check_2)).isChecked());
		act.findViewById(R.id.btn_commit).performClick();
		// A tolerance of 1 in E6 units, a millionth of a degree, allows for rounding between the
		// pixel conversion and the stored value.
		assertEquals(pressed.getLatitudeE6(), GPSConstInfo.getLatitudeE6(), 1);
		assertEquals(pressed.getLongitudeE6(), GPSConstInfo.getLongitudeE6(), 1);
		assertEquals(2, GPSConstInfo.sp.getInt("use_type", 0));
	}

	@Test
	public void gpsFixAndShopPositionAreKeptAsTheChoice() {
		// A temporary client with coordinates gives the screen a shop position, which makes
		// check_3 available.
		MPApplication.clientTemp = new ClientDetailInfo();
		MPApplication.clientTemp.poi_lat = "39.9147";
		MPApplication.clientTemp.poi_lon = "116.4109";
		SetMyLocAct act = Robolectric.buildActivity(SetMyLocAct.class).setup().get();
		assertTrue(((RadioButton) act.findViewById(R.id.check_2)).isChecked()); // GPS by default
		act.findViewById(R.id.btn_commit).performClick(); // no fix yet: refused
		assertEquals("获取不到您的GPS位置，这将影响周边搜索功能。", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		GPSConstInfo.setLoction(31.2317, 121.4720); // a fix from the location service
		act.findViewById(R.id.check_3).performClick();
		act.findViewById(R.id.btn_commit).performClick();
		assertEquals(3, GPSConstInfo.sp.getInt("use_type", 0));
		// Choosing the shop stores its latitude, 39.9147 degrees, as 39914700 in E6 units, and the
		// later fix leaves that value in place.
		assertEquals(39914700, GPSConstInfo.getLatitudeE6());
		GPSConstInfo.setLoction(31.2318, 121.4721); // later fixes don't move a chosen point
		assertEquals(39914700, GPSConstInfo.getLatitudeE6());

		// A fresh screen shows the saved choice, the shop, as checked. Switching back to GPS
		// stores use_type 1 and takes the latest fix, 31.2318, as 31231800.
		act = Robolectric.buildActivity(SetMyLocAct.class).setup().get();
		assertTrue(((RadioButton) act.findViewById(R.id.check_3)).isChecked());
		act.findViewById(R.id.check_2).performClick();
		act.findViewById(R.id.btn_commit).performClick();
		assertEquals(1, GPSConstInfo.sp.getInt("use_type", 0));
		assertEquals(31231800, GPSConstInfo.getLatitudeE6());
	}

	@Test
	public void emptyOrUnknownAddressAndNoPointAreRefused() {
		// The set_myloca extra makes the screen open with a dialog showing that message, which is
		// dismissed before the checks.
		Intent it = new Intent().putExtra("set_myloca", "经纬度不合法，请到地图中设置您的位置！"); // from HttpTaskFactory
		SetMyLocAct act = Robolectric.buildActivity(SetMyLocAct.class, it).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) act.findViewById(R.id.input_text)).setText("   ");
		// A blank address is dropped: no pick dialog shows and no toast appears.
		act.findViewById(R.id.btn_search).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.input_text)).setText("火星基地");
		// An address with no match gives a toast. Committing the manual choice with no point
		// picked is refused with another toast, and the screen stays open.
		act.findViewById(R.id.btn_search).performClick();
		assertEquals("没有找到你要的地址。", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.check_1).performClick();
		act.findViewById(R.id.btn_commit).performClick();
		assertEquals("您还没有选择好位置。", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		assertEquals(View.GONE, act.findViewById(R.id.check_3).getVisibility()); // no shop position
	}

	/** a parameter of the head of the app's next request */
}
