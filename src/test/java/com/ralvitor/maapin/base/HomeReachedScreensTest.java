/*
 * Checks screens MaapinLauncherNew reaches outside its menu. These are the in-shop search from the
 * home's search bar, and the ground screen with its hotline list, key and touch handling and ad
 * banner. They also include the older goods lists fed a keyword, and the push receiver's fetch and
 * notification. Each test starts the backend and drops the cached client detail. home() builds the
 * home and waits for its 最新公告 block, so later steps see a loaded merchant. Taps in the ground test
 * go through the tap helper, which scrolls the view into sight and touches its centre via
 * AppRun.tap.
 */
package com.ralvitor.maapin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.logic.PushLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.goods.GoodsDetailAct;
import com.ralvitor.maapin.goods.GoodsDetailTwoAct;
import com.ralvitor.widget.BannerView;

/** Screens the merchant's home reaches besides its menu: in-shop search, ground, hotlines, goods lists, pushes. */
@RunWith(RobolectricTestRunner.class)
public class HomeReachedScreensTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.clientDetail = null;
	}

	private MaapinLauncherNew home() {
		MaapinLauncherNew home = Robolectric.buildActivity(MaapinLauncherNew.class).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(home).contains("最新公告"), 20000));
		return home;
	}

	@Test
	public void inShopSearchFindsGoodsAndPromotions() {
		MaapinLauncherNew home = home();
		// Child 0 of b_area is the search block; its linear_b bar carries the input field and the
		// search button.
		View bar = ((ViewGroup) home.findViewById(R.id.b_area)).getChildAt(0).findViewById(R.id.linear_b);
		((EditText) bar.findViewById(R.id.input_text)).setText("鱼");
		bar.findViewById(R.id.search_btn).performClick();
		LaunchSearchClientComplexAct s = AppRun.follow(home, LaunchSearchClientComplexAct.class);
		// The count text is the result count for 鱼. Group 1 of the expandable list holds the
		// goods, so it is expanded before looking for the dish.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(s).contains("1个搜索结果"), 20000));
		s.getExpandableListView().expandGroup(1);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(s).contains("松鼠桂鱼"), 5000));
		// onChildClick is called directly with no child view, group 1 and child 0, the first goods
		// result. The started intent carries that result as a GoodInfo.
		s.onChildClick(s.getExpandableListView(), null, 1, 0, 0);
		Intent it = shadowOf(s).getNextStartedActivity();
		assertEquals(GoodsDetailTwoAct.class.getName(), it.getComponent().getClassName());
		assertEquals("松鼠桂鱼", ((GoodInfo) it.getSerializableExtra("good")).name);
		// searching again on the result screen
		((EditText) s.findViewById(R.id.search_text)).setText("套餐");
		// The second search replaces the results. Group 0, the promotions, is expanded and must
		// show the package promotion, while the fish from the first search is gone.
		s.findViewById(R.id.search_btn).performClick();
		s.getExpandableListView().expandGroup(0);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(s).contains("周末家庭套餐立减50元"), 20000));
		assertFalse(AppRun.texts(s).contains("松鼠桂鱼"));
	}

	@Test
	public void groundOpensBookingHotlinesThatDial() {
		MaapinLauncherNew home = home();
		// The wait needs both main_layer shown and the nearby shop's name among the texts before
		// the ground screen's menu is used.
		home.findViewById(R.id.btn_ground).performClick();
		MapinGroundAct ground = AppRun.follow(home, MapinGroundAct.class);
		assertTrue(AppRun.runUntil(() -> ground.findViewById(R.id.main_layer).getVisibility() == View.VISIBLE
				&& AppRun.texts(ground).contains("味道江南"), 20000)); // nearby shops gallery
		// menu_8 of the ground screen opens the booking hotline list.
		ground.findViewById(R.id.menu_8).performClick();
		SubscribeCallAct calls = AppRun.follow(ground, SubscribeCallAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(calls).contains("海底捞订座"), 20000));
		ListView lv = calls.findViewById(R.id.list);
		// List position 1 is the second hotline. Picking it starts a dialer intent, not a call,
		// with the number as a tel: URI.
		lv.performItemClick(null, 1, 1);
		Intent dial = shadowOf(calls).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-66174088", dial.getDataString());
	}

	@Test
	public void groundRowChosenFromTheKeypadBeforeAnyTouch() {
		MaapinLauncherNew home = home();
		home.findViewById(R.id.btn_ground).performClick();
		MapinGroundAct ground = AppRun.follow(home, MapinGroundAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(ground).contains("味道江南"), 20000));
		View shops = ground.findViewById(R.id.shops);
		// A center-key press and release reach the shops list before any touch has picked a row.
		shops.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		shops.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// The condition is the constant false, so this call serves only as a 300 ms wait; its
		// result is ignored, and the ground screen must then still be running.
		AppRun.runUntil(() -> false, 300);
		assertFalse(ground.isFinishing());
	}

	@Test
	public void clientGoodsListsSearchByKeyword() {
		home(); // the old lists read the client's skin of the home
		// The four older goods activities are each built from an explicit intent with the merchant
		// id 959 in bids and the keyword 鱼 in kw. Each must list the fish dish and leave out the
		// pork dish, and the class name labels any failure.
		for (Class<? extends Activity> c : new Class[] { LaunchGoodsAct.class, LaunchGoodsOneAct.class,
				LaunchGoodsTwoAct.class, LaunchGoodsThreeAct.class }) {
			Intent it = new Intent(MPApplication.appContext, c).putExtra("bids", "959").putExtra("kw", "鱼");
			Activity a = Robolectric.buildActivity(c, it).setup().get();
			assertTrue(c.getSimpleName(), AppRun.runUntil(() -> AppRun.texts(a).contains("松鼠桂鱼"), 20000));
			assertFalse(c.getSimpleName(), AppRun.texts(a).contains("东坡肉"));
		}
	}

	@Test
	public void pushIsFetchedThenNotified() {
		// The pushes preferences are cleared so the fetch below starts with nothing stored by an
		// earlier test.
		MPApplication.appContext.getSharedPreferences("pushes", Context.MODE_PRIVATE).edit().clear().commit();
		// A boot-completed broadcast makes STReceiver fetch the push, and PushLogic.getMessage is
		// polled until the fetched text is held.
		new STReceiver().onReceive(MPApplication.appContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(AppRun.runUntil(() -> PushLogic.getMessage().contains("本周末全场菜品八八折"), 20000));
		// A broadcast with an empty intent then turns the held message into notification 233,
		// whose ticker, text and content intent are checked. The message reads back empty
		// afterwards, showing that notifying consumed it.
		new STReceiver().onReceive(MPApplication.appContext, new Intent());
		NotificationManager nm = (NotificationManager) MPApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(233);
		assertEquals("推送通知", n.tickerText.toString());
		assertEquals("本周末全场菜品八八折，欢迎光临味道江南！", shadowOf(n).getContentText().toString());
		assertEquals(Launcher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("", PushLogic.getMessage());
	}

	/** A finger's tap on v (scrolled into view): down and up at its middle, through the activity. */
	private static void tap(Activity a, View v) {
		// requestRectangleOnScreen with immediate true asks the scrolling parents to bring the
		// whole view into sight. getGlobalVisibleRect returns false if the view is still wholly
		// hidden, which fails the test. The tap goes to the centre of the visible part, so a
		// half-shown view is still touched inside its shown area.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		Rect r = new Rect();
		assertTrue(v.getGlobalVisibleRect(r));
		AppRun.tap(a, r.exactCenterX(), r.exactCenterY());
	}

	@Test
	public void groundTapOpensJustTheTappedRowAndTheAdItsLink() {
		// cityNum is static, so the old value is saved and restored in finally, keeping Beijing
		// from leaking into later tests even when an assertion fails.
		String city = HttpConfig.cityNum;
		HttpConfig.cityNum = "010"; // in Beijing, where the linked banner runs
		try {
			MaapinLauncherNew home = home();
			home.findViewById(R.id.btn_ground).performClick();
			MapinGroundAct ground = AppRun.follow(home, MapinGroundAct.class);
			BannerView ad = ground.findViewById(R.id.ad);
			ground.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // the window shows
			// The wait needs both the goods row and a non-empty banner link, so the lists and the
			// ad have loaded before any tap.
			assertTrue(AppRun.runUntil(() -> AppRun.texts(ground).contains("番茄锅底")
					&& ad.getCurrentLink() != null && !ad.getCurrentLink().isEmpty(), 20000));
			// second row of the nearby shops: 海底捞 (shop 962), and only it
			tap(ground, ((ViewGroup) ground.findViewById(R.id.shops)).getChildAt(0).findViewById(R.id.item_2));
			// getNextStartedActivity removes the intent it returns. The assertNull after each tap
			// shows that the tap started exactly one activity, so no neighbouring row reacted as
			// well.
			Intent it = shadowOf(ground).getNextStartedActivity();
			assertEquals(MapinShopAct.class.getName(), it.getComponent().getClassName());
			assertEquals("962", it.getStringExtra("bids"));
			assertNull(shadowOf(ground).getNextStartedActivity());
			// second row of the nearby goods: 番茄锅底 (goods 8), and only it
			tap(ground, ((ViewGroup) ground.findViewById(R.id.goods)).getChildAt(0).findViewById(R.id.item_2));
			it = shadowOf(ground).getNextStartedActivity();
			assertEquals(GoodsDetailAct.class.getName(), it.getComponent().getClassName());
			assertEquals("8", ((GoodInfo) it.getSerializableExtra("good")).id);
			assertNull(shadowOf(ground).getNextStartedActivity());
			// the banner opens its link in a browser of the user's choice
			String link = ad.getCurrentLink();
			// The link is read before the click so the chooser's wrapped intent can be compared
			// with the ad shown at the moment of the click.
			ad.performClick();
			it = shadowOf(ground).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, it.getAction());
			assertEquals(link, ((Intent) it.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		} finally {
			HttpConfig.cityNum = city;
		}
	}
}
