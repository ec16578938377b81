/*
 * Robolectric tests of the promotion station, a shop's promotion list and the bank-card settings,
 * run against a live backend as the signed-in demo user. setUp fixes the position at a set
 * coordinate and the city code at 010 before any screen opens. Each test that changes server state
 * undoes it before it ends. The favourite is deleted, and the card choices are written back from
 * the list read before the change.
 */
package com.ralvitor.maapin.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.CreditCardInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.logic.fav.MyFavLogic;
import com.ralvitor.logic.promStation.PromLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.util.gps.GPSConstInfo;

@RunWith(RobolectricTestRunner.class)
public class PromTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
		AppRun.login("demo", "123456");
		GPSConstInfo.setLoctionByUser(39.9080, 116.3735, false); // 西单: the station sorts by distance
		// runUntil's result is not asserted, so setup goes on even if the latitude is still 0
		// after 5000.
		AppRun.runUntil(() -> GPSConstInfo.getLatitude() != 0, 5000);
		HttpConfig.cityNum = "010";
	}

	@Test
	public void stationSearchOpensADetailToFavourite() {
		StationMain main = Robolectric.buildActivity(StationMain.class).setup().get();
		// Waits for an item that the later search must hide. The assertFalse after the search then
		// shows the list was filtered, not just still loading.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(main).contains("大悦城周年庆满300减100"), 20000));
		((EditText) main.findViewById(R.id.search_text)).setText("学生证");
		main.findViewById(R.id.search_btn).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(main).contains("学生证九折"), 20000));
		assertFalse(AppRun.texts(main).contains("大悦城周年庆满300减100"));
		// Position 0 must be the 学生证九折 promotion found by the search; its detail text is checked
		// next.
		shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(0);
		PromDetailAct detail = AppRun.follow(main, PromDetailAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("凭学生证就餐九折"), 20000));
		// Checked without a wait, because it appears once the detail text on the line before has
		// loaded.
		assertTrue(AppRun.texts(detail).contains("有效期："));
		detail.findViewById(R.id.btnFavor).performClick();
		assertTrue(AppRun.runUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		PromInfo fav = null;
		for (PromInfo p : AppRun.<ArrayList<PromInfo>>call(cb -> new MyFavLogic().getFavProms("1", cb, 0)).data) {
			// Keeps the last favourite whose id is 3, the promotion opened above; its name is
			// checked on the next line.
			fav = "3".equals(p.id) ? p : fav;
		}
		assertEquals("学生证九折", fav.name);
		String favId = fav.favId;
		// Removes the favourite again by its favId, so a rerun starts without it.
		AppRun.<String>call(cb -> new MyFavLogic().delMyFav(favId, cb));
	}

	@Test
	public void shopPromListShowsOnlyRunningOnes() {
		PoiInfo p = new PoiInfo();
		p.id = "959";
		p.name = "味道江南餐厅";
		// The list is opened for shop 959 by the PoiInfo passed as EXTRA_POI; only id and name are
		// set.
		PromListAct act = Robolectric.buildActivity(PromListAct.class, new Intent().putExtra(IntentExtras.EXTRA_POI, p)).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains("周末家庭套餐立减50元"), 20000));
		assertTrue(AppRun.texts(act).contains("午市套餐八折"));
		// Both running promotions are present, and no entry carries the 已结束 marker.
		assertFalse(AppRun.texts(act).contains("已结束"));
	}

	@Test
	public void bankCardsChangedOnTheStationAreReadBack() {
		// The card list is read through PromLogic first, so the test can compare it after the
		// change and restore it at the end.
		ArrayList<CreditCardInfo> before = AppRun.<ArrayList<CreditCardInfo>>call(cb -> new PromLogic().getCardList(cb)).data;
		StationMain main = Robolectric.buildActivity(StationMain.class).setup().get();
		main.findViewById(R.id.btnCoupon).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(main).contains("中国银行长城卡"), 20000));
		ViewGroup body = (ViewGroup) main.findViewById(R.id.containerBody);
		// The card settings view is taken as the last child added to containerBody after the
		// coupon button was clicked.
		View cards = body.getChildAt(body.getChildCount() - 1);
		// Toggles the card at position 1 only.
		shadowOf((ListView) cards.findViewById(R.id.list)).performItemClick(1);
		cards.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRun.runUntil(() -> "银行卡设置已保存！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		ArrayList<CreditCardInfo> after = AppRun.<ArrayList<CreditCardInfo>>call(cb -> new PromLogic().getCardList(cb)).data;
		// Position 1 must have flipped and position 0 must be unchanged, so exactly the tapped
		// card was saved.
		assertEquals(!before.get(1).isChecked, after.get(1).isChecked);
		assertEquals(before.get(0).isChecked, after.get(0).isChecked);
		// Rebuilds the ids checked before the change, comma after each. For example, ids 1 and 3
		// checked with 2 unchecked give "1,3,", which editCardList writes back.
		StringBuilder ids = new StringBuilder();
		for (CreditCardInfo c : before) {
			ids.append(c.isChecked ? c.id + "," : "");
		}
		AppRun.<String>call(cb -> new PromLogic().editCardList(ids.toString(), cb));
	}
}
