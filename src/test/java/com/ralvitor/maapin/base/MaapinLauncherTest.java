/*
 * Builds the older home MaapinLauncher and waits until the logo area around logo_image is hidden,
 * the sign that the merchant detail has arrived. It then checks that the content stays visible and
 * that the bottom tabs switch. The tabs load their screens through the activity's
 * LocalActivityManager, which AppRun.allowLocalActivities prepares. Each tab's activity is fetched
 * back by a string key built from the tab's id.
 */
package com.ralvitor.maapin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.LocalActivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.search.ShopMapAct;

/** The older home (MaapinLauncher): it stays on screen once the merchant's detail is in, and its tabs switch. */
@RunWith(RobolectricTestRunner.class)
public class MaapinLauncherTest {
	@Before
	public void setUp() throws Exception {
		AppRun.startBackend();
		AppRun.allowLocalActivities();
	}

	@Test
	public void staysVisibleWithTheDetailAndItsTabsSwitch() {
		MaapinLauncher l = Robolectric.buildActivity(MaapinLauncher.class).setup().get();
		View logoArea = (View) l.findViewById(R.id.logo_image).getParent();
		assertTrue(AppRun.runUntil(() -> logoArea.getVisibility() == View.GONE, 20000));
		// The first child of android.R.id.content is the activity's layout root, and it must still
		// be VISIBLE after the logo area has gone.
		View screen = ((ViewGroup) l.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(View.VISIBLE, screen.getVisibility());
		String shown = AppRun.texts(l);
		for (String s : new String[] { "味道江南餐厅", "午市套餐八折", "松鼠桂鱼", "首页", "商品", "路线", "马品街" }) {
			assertTrue(s + " not in:\n" + shown, shown.contains(s));
		}
		View home = l.findViewById(R.id.home_main), content = l.findViewById(R.id.content);
		LocalActivityManager lam = l.getLocalActivityManager();
		l.findViewById(R.id.bottom_2).performClick(); // goods: the merchant's goods list inside the tab
		assertEquals(View.GONE, home.getVisibility());
		assertEquals(View.VISIBLE, content.getVisibility());
		// The goods tab's activity is stored under bottom_2's id turned into a string, so the same
		// key fetches it back for the list check.
		LaunchGoodsAct goods = (LaunchGoodsAct) lam.getActivity(R.id.bottom_2 + "");
		AdapterView<?> list = goods.findViewById(R.id.list); // all five of the merchant's goods
		assertTrue(AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5
				&& AppRun.texts(goods).contains("松鼠桂鱼"), 20000));
		l.findViewById(R.id.bottom_3).performClick(); // route: no position yet, so the shop on the map
		// With no position, the route tab stores its map activity under the id with an "a" suffix,
		// a different key from the plain id the other tabs use.
		assertTrue(lam.getActivity(R.id.bottom_3 + "a") instanceof ShopMapAct);
		l.findViewById(R.id.bottom_4).performClick(); // ground
		assertTrue(lam.getActivity(R.id.bottom_4 + "") instanceof MapinGroundAct);
		// After three tab switches content holds a single child, so each tab's view replaces the
		// previous one rather than being added beside it.
		assertEquals(1, ((ViewGroup) content).getChildCount());
		l.findViewById(R.id.bottom_1).performClick(); // home again
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(View.GONE, content.getVisibility());
	}
}
