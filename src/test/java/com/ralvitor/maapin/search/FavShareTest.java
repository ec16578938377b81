/*
 * Robolectric tests of a shop detail's favourite, subscribe and report actions, and of the share
 * screen, each confirmed by reading the result back through the logic classes or the log. openShop
 * builds the shop detail for one PoiInfo and waits until its address text shows. It then idles the
 * main looper for a second before any button is clicked. find looks a shop up by id in a list that
 * was read back. Favourites and subscriptions made here are deleted again within the same test.
 */
package com.ralvitor.maapin.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.SharedMsgInfo;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.logic.fav.MyFavLogic;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class FavShareTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
		AppRun.login("demo", "123456");
	}

	/**
	 * Passes a one-element EXTRA_POI_LIST with index 0, so the detail shows that shop. The shows
	 * text is the address expected once its data has arrived.
	 */
	private ShopDetailAct openShop(String id, String name, String shows) {
		PoiInfo p = new PoiInfo();
		p.id = id;
		p.name = name;
		Intent in = new Intent().putExtra(IntentExtras.EXTRA_POI_LIST, new PoiInfo[] { p }).putExtra("index", 0);
		ShopDetailAct act = Robolectric.buildActivity(ShopDetailAct.class, in).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains(shows), 20000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen ignores clicks in its first second
		return act;
	}

	/**
	 * Returns the first entry whose id equals id, or null for an empty list or no match; id itself
	 * must not be null.
	 */
	private static PoiInfo find(List<PoiInfo> l, String id) {
		for (PoiInfo p : l) {
			if (id.equals(p.id)) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void favouriteAShopThenMyFavouritesShowItUntilDeleted() {
		ShopDetailAct act = openShop("972", "中关村数码大厦", "中关村大街27号");
		// bottom_5 is the favourite button here; its success is seen only through the toast.
		act.findViewById(R.id.bottom_5).performClick();
		assertTrue(AppRun.runUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		PoiInfo fav = find(AppRun.<ArrayList<PoiInfo>>call(cb -> new MyFavLogic().getFavPoiList("1", cb, 0)).data, "972");
		assertNotNull(fav);
		assertEquals("中关村数码大厦", fav.name);
		// delMyFav must answer 已取消收藏。, and the list read on the next line must then no longer hold
		// shop 972.
		assertEquals("已取消收藏。", AppRun.<String>call(cb -> new MyFavLogic().delMyFav(fav.favId, cb)).data);
		assertEquals(null, find(AppRun.<ArrayList<PoiInfo>>call(cb -> new MyFavLogic().getFavPoiList("1", cb, 0)).data, "972"));
	}

	@Test
	public void subscribeAShopThenDeleteTheSubscription() {
		ShopDetailAct act = openShop("962", "海底捞火锅(西单店)", "西单北大街109号");
		// bottom_4 is the subscribe button.
		act.findViewById(R.id.bottom_4).performClick();
		// String.valueOf turns a missing toast into "null", so the check does not throw while no
		// toast has been shown yet.
		assertTrue(AppRun.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("订阅成功"), 20000));
		BaseListInfo<PoiInfo> subs = AppRun.<BaseListInfo<PoiInfo>>call(cb -> new MyLogic().getSubscribePois(0, "1", cb)).data;
		assertNotNull(find(subs.list, "962"));
		// The subscription is removed by the shop id 962, not by an id taken from the subscription
		// list.
		assertEquals("已取消订阅。", AppRun.<String>call(cb -> new SearchLogic().delSubscribe("962", cb)).data);
		subs = AppRun.<BaseListInfo<PoiInfo>>call(cb -> new MyLogic().getSubscribePois(0, "1", cb)).data;
		assertEquals(null, find(subs.list, "962"));
		// a shop without paid service offers no subscription
		ShopDetailAct other = openShop("960", "老北京炸酱面馆", "王府井大街甲12号");
		other.findViewById(R.id.bottom_4).performClick();
		// Read straight after the click with no wait, so this toast must be shown at once, without
		// waiting on a network reply.
		assertEquals("这家店暂无订阅。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAShopWithAFriend() {
		// The shared item is named by a table name and row id, here shop 980 in pois.
		ShareParam sp = new ShareParam();
		sp.tab_name = "pois";
		sp.tab_id = "980";
		ShareAct act = Robolectric.buildActivity(ShareAct.class, new Intent().putExtra("share", sp)).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains("xiaoming"), 20000));
		// Picks the first friend in the list, which the wait above showed to contain xiaoming.
		shadowOf((ListView) act.findViewById(R.id.list)).performItemClick(0);
		act.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRun.runUntil(act::isFinishing, 20000));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		// Messages are read back with getSharedMsg. seen is true if any of them refers to row 980
		// and its info contains that shop's name.
		BaseListInfo<SharedMsgInfo> got = AppRun.<BaseListInfo<SharedMsgInfo>>call(cb -> new MyLogic().getSharedMsg(cb, 0, "2")).data;
		boolean seen = false;
		for (SharedMsgInfo m : got) {
			seen |= "980".equals(m.tab_id) && m.info.contains("小杨生煎");
		}
		assertTrue(seen);
	}

	@Test
	public void reportAShopFromTheMoreDialog() {
		ShopDetailAct act = openShop("960", "老北京炸酱面馆", "王府井大街甲12号");
		act.showDialog(1); // the "more" dialog: 收藏 / 举报
		// Item 1 of the more dialog is 举报; clicking it must start ShopReportAct.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ShopReportAct report = AppRun.follow(act, ShopReportAct.class);
		RadioButton first = (RadioButton) report.findViewById(R.id.rbtn_1);
		// The first reason is preselected, and checking the second clears it.
		assertTrue(first.isChecked());
		((RadioButton) report.findViewById(R.id.rbtn_2)).setChecked(true);
		assertFalse(first.isChecked()); // one reason at a time
		report.findViewById(R.id.btn_commit).performClick();
		// Checked with no wait, so the report screen finishes as soon as commit is clicked.
		assertTrue(report.isFinishing());
		// The report is confirmed through the log under tag abc. A line starting with send-> and
		// the second reason's text must have been written.
		assertTrue(ShadowLog.getLogsForTag("abc").stream().anyMatch(l -> l.msg.startsWith("send->商户已关闭 ")));
	}
}
