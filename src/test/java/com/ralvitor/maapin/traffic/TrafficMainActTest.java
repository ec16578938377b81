/*
 * Robolectric tests of the traffic screens. TrafficMainAct takes a start, which is the position
 * set by AppRun.here, and an end, which is a TrafficExtra from the intent or a place looked up
 * from the end field. It searches a car or walking route and opens TrafficDetailAct with the
 * routes found, and picking a route there sends its index back for the map to draw. The tests also
 * cover recreating the list, a new intent replacing the target, leaving during a lookup, the count
 * of map markers and refusal when the start or end is missing. Each test waits for the backend
 * with AppRun.runUntil, and each waits 1100 ms before tapping go.
 */
package com.ralvitor.maapin.traffic;

import static com.ralvitor.maapin.AppRun.here;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.RouteOverlay;
import com.ralvitor.logic.map.MapLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.util.gps.GPSConstInfo;

@RunWith(RobolectricTestRunner.class)
public class TrafficMainActTest {
	@Before
	public void setUp() throws Exception {
		AppRun.startBackend();
		// Every test starts from this position unless it calls here again.
		here(39.9087, 116.3975); // Tiananmen
	}

	@Test
	public void carRouteFromHereToTheShopIsChosenAndDrawn() {
		TrafficExtra e = new TrafficExtra(); // as ShopDetailAct's shop_loc passes it
		e.name = "老北京炸酱面馆";
		e.addr = "北京市东城区王府井大街甲12号";
		e.targetLat = 39912500;
		e.targetLon = 116409000;
		// setup() takes the activity through create, start and resume, so its views exist before
		// the clicks.
		TrafficMainAct act = Robolectric.buildActivity(TrafficMainAct.class, new Intent().putExtra("traffic_extra", e)).setup().get();
		act.findViewById(R.id.traffic_car).performClick();
		TrafficDetailAct detail = search(act);
		String shown = AppRun.texts(detail);
		// Each expected text is looked for among all texts on the detail screen, and the failure
		// message lists them when one is missing.
		for (String s : new String[] { "共找到1条路线", "驾车约1.4千米", "我的位置", "驾车向东行驶1.0千米(起点——路口)", "老北京炸酱面馆" })
			assertTrue(s + " not in:\n" + shown, shown.contains(s));
		detail.findViewById(R.id.tric_title).performClick(); // folds the route
		assertEquals(View.GONE, detail.findViewById(R.id.tric_content).getVisibility());
		// The second tap unfolds the route again, then tapping its content picks route 0 as the
		// result.
		detail.findViewById(R.id.tric_title).performClick();
		detail.findViewById(R.id.tric_content).performClick();
		assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("route_index", -1));
		// Robolectric does not deliver an activity result by itself, so the detail screen's result
		// code and intent are passed to the main screen by hand.
		shadowOf(act).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		MapView map = (MapView) act.findViewById(R.id.mapView);
		boolean drawn = false;
		// The chosen route must now appear as a RouteOverlay among the map's overlays.
		for (Overlay o : map.getOverlays())
			drawn |= o instanceof RouteOverlay;
		assertTrue(drawn);

		act.findViewById(R.id.to_detial).performClick(); // the list again, with the car icons
		detail = AppRun.follow(act, TrafficDetailAct.class);
		// The first step row must carry the car drawable at index 0 of its compound drawables, the
		// left one, because the list was opened in driving mode.
		TextView step = (TextView) ((ViewGroup) detail.findViewById(R.id.tric_steps)).getChildAt(0);
		assertEquals(R.drawable.tric_drive, shadowOf(step.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void routeListStaysWhenTheScreenIsRecreated() {
		TrafficDetailInfo info = new TrafficDetailInfo(); // as TrafficMainAct passes a found route
		info.start = "我的位置";
		info.end = "老北京炸酱面馆";
		info.describe = "驾车约1.4千米";
		info.steps = new String[] { "1.4千米\n5分钟\n", "驾车向东行驶1.0千米(起点——路口)" };
		// The mode travels as MapLogic's integer value next to the route array.
		Intent it = new Intent().putExtra("route_list", new TrafficDetailInfo[] { info }).putExtra("traffic_mode", MapLogic.TrafficMode.MODE_DRIVING.getValue());
		ActivityController<TrafficDetailAct> c = Robolectric.buildActivity(TrafficDetailAct.class, it).setup();
		c.recreate(); // a rotation
		// After recreation the list must still show the route count and the description.
		String shown = AppRun.texts(c.get());
		assertTrue(shown, shown.contains("共找到1条路线") && shown.contains("驾车约1.4千米"));
	}

	@Test
	public void walkFromHereToASearchedPlace() {
		TrafficMainAct act = Robolectric.buildActivity(TrafficMainAct.class).setup().get(); // from MapinGroundAct: no extra
		((EditText) act.findViewById(R.id.traffic_end)).setText("王府井");
		act.findViewById(R.id.btn_end).performClick();
		// The end lookup answers with a dialog of matching places; the test waits up to 40 seconds
		// for it to show.
		assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 40000));
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("北京王府井", pick.getListView().getItemAtPosition(0));
		// Picking the first place fixes the end before walking mode is chosen.
		shadowOf(pick.getListView()).performItemClick(0);
		act.findViewById(R.id.traffic_walk).performClick();
		String shown = AppRun.texts(search(act));
		for (String s : new String[] { "步行约1.3千米，约16分钟", "步行1.3千米(起点——终点)", "王府井" })
			assertTrue(s + " not in:\n" + shown, shown.contains(s));
	}

	@Test
	public void endPickedAgainFromTheListKeepsItsMarker() {
		TrafficMainAct act = Robolectric.buildActivity(TrafficMainAct.class).setup().get();
		((EditText) act.findViewById(R.id.traffic_end)).setText("王府井");
		for (int i = 0; i < 2; i++) { // the second time the field is locked on the first pick
			// Waits 1100 ms before each tap on the lookup button.
			AppRun.runUntil(() -> false, 1100);
			act.findViewById(R.id.btn_end).performClick();
			assertTrue(AppRun.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 40000));
			shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		}
		final Set<Bitmap> markers = new HashSet<Bitmap>();
		// Draws the map onto a small canvas whose four-argument drawBitmap records each bitmap
		// passed to it; other drawing calls go to the 10 by 10 bitmap as usual.
		act.findViewById(R.id.mapView).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap b, float left, float top, Paint p) {
				markers.add(b);
			}
		});
		assertEquals(2, markers.size()); // here and the picked end
	}

	@Test
	public void leavingWhileAnAddressIsLookedUpOpensNoList() {
		TrafficMainAct act = Robolectric.buildActivity(TrafficMainAct.class).setup().get();
		((EditText) act.findViewById(R.id.traffic_end)).setText("王府井");
		act.findViewById(R.id.btn_end).performClick();
		// Back is pressed while the lookup is still running, before its dialog can show.
		act.onBackPressed();
		// The lookup counts as finished once no thread whose class name ends in $GetPointsOnly is
		// left.
		assertTrue(AppRun.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().endsWith("$GetPointsOnly")), 40000));
		// Runs whatever the finished lookup posted to the main looper, so any dialog it would open
		// is created before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog may have been created at all once the screen was left.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aNewTargetReplacesTheShownOne() {
		TrafficExtra e = new TrafficExtra();
		e.name = "老北京炸酱面馆";
		e.targetLat = 39912500;
		e.targetLon = 116409000;
		ActivityController<TrafficMainAct> c = Robolectric.buildActivity(TrafficMainAct.class, new Intent().putExtra("traffic_extra", e)).setup();
		TrafficExtra next = new TrafficExtra();
		next.name = "星巴克(王府井店)";
		next.targetLat = 39913200;
		next.targetLon = 116411200;
		// Delivers a second TrafficExtra to the running activity through onNewIntent; the end
		// field must switch to the new name.
		c.newIntent(new Intent().putExtra("traffic_extra", next));
		assertEquals("星巴克(王府井店)", ((EditText) c.get().findViewById(R.id.traffic_end)).getText().toString());
	}

	@Test
	public void missingStartOrEndIsRefused() throws Exception {
		TrafficMainAct act = Robolectric.buildActivity(TrafficMainAct.class).setup().get();
		AppRun.runUntil(() -> false, 1100); // the go button ignores taps in its first second
		// With a start but no end, go sets an error on the end field. String.valueOf turns a
		// missing error into the text null, so the assertion still compares strings.
		act.findViewById(R.id.traffic_go).performClick();
		assertEquals("请输入终点位置!", String.valueOf(((EditText) act.findViewById(R.id.traffic_end)).getError()));
		// Position 0,0 counts as no start; this is checked on a fresh screen.
		here(0, 0);
		act = Robolectric.buildActivity(TrafficMainAct.class).setup().get();
		AppRun.runUntil(() -> false, 1100);
		act.findViewById(R.id.traffic_go).performClick();
		assertEquals("请输入起点位置!", String.valueOf(((EditText) act.findViewById(R.id.traffic_start)).getError()));
		// Neither refusal may have opened the route list.
		assertTrue(shadowOf(act).getNextStartedActivity() == null);
	}

	/** taps go (a second after the screen opened) and opens the route list it starts */
	private static TrafficDetailAct search(TrafficMainAct act) {
		AppRun.runUntil(() -> false, 1100);
		act.findViewById(R.id.traffic_go).performClick();
		// Allows up to 20 seconds for the search to start the next activity, which follow then
		// opens as a TrafficDetailAct.
		assertTrue(AppRun.runUntil(() -> shadowOf(act).peekNextStartedActivity() != null, 20000));
		return AppRun.follow(act, TrafficDetailAct.class);
	}
}
