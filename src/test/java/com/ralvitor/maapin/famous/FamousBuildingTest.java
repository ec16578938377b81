/*
 * Drives the building screens for poi 963 under Robolectric. Tests start from the building list
 * gallery or from a home built directly, then go on to the shop, merchant, goods search, promotion
 * and bulletin screens, and finally check stepping through search results. setUp starts AppRun's
 * backend before each test, and each test waits with AppRun.runUntil for expected text before it
 * acts on a screen. openBuilding and count are shared helpers. The home's parsed data is left in
 * the static MPApplication.clientTemp, which the first test reads back. Screens are entered with
 * AppRun.follow, or the next started intent is read when only its extras matter.
 */
package com.ralvitor.maapin.famous;

import static com.ralvitor.maapin.AppRun.menu;
import static com.ralvitor.maapin.AppRun.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.logic.search.ShopDetailBean;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.MapinShopAct;
import com.ralvitor.maapin.bulletin.BulletinDetailAct;
import com.ralvitor.maapin.goods.GoodsDetailTwoAct;
import com.ralvitor.maapin.search.ShopMapAct;

/** A famous building (西单大悦城): its home with zones and shops, merchants by zone, goods, promotions, bulletins. */
@RunWith(RobolectricTestRunner.class)
public class FamousBuildingTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	/** The building home as FamousBuildingListAct opens it. */
	private static FamousBuildingAct openBuilding() {
		// The building name is awaited for up to 20000 ms, so callers get a home whose header has
		// loaded and can use its menu and galleries at once.
		Intent i = new Intent().putExtra("isFromGround", true).putExtra("poi_id", "963");
		FamousBuildingAct b = Robolectric.buildActivity(FamousBuildingAct.class, i).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(b).contains("西单大悦城"), 20000));
		return b;
	}

	/**
	 * Returns -1 while R.id.list has no adapter, so a condition such as count(s) == 4 stays false
	 * instead of throwing before the list loads.
	 */
	private static int count(Activity a) {
		AdapterView<?> av = (AdapterView<?>) a.findViewById(R.id.list);
		return av.getAdapter() == null ? -1 : av.getAdapter().getCount();
	}

	@Test
	public void buildingListOpensTheHomeWithZonesAndShops() {
		// The gallery is polled until it has a page. Page 0's view is then built by hand with a
		// null convertView, and its first item is clicked to start the building home.
		FamousBuildingListAct list = Robolectric.buildActivity(FamousBuildingListAct.class).setup().get();
		Gallery g = (Gallery) list.findViewById(R.id.content);
		assertTrue(AppRun.runUntil(() -> g.getAdapter().getCount() > 0, 20000));
		g.getAdapter().getView(0, null, g).findViewById(R.id.item_1).performClick();
		FamousBuildingAct b = AppRun.follow(list, FamousBuildingAct.class);
		// The bulletin title is awaited first, so the single text snapshot below is taken after
		// that part of the home has filled in.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(b).contains("停车指南"), 20000));
		String shown = AppRun.texts(b);
		for (String t : new String[] { "西单大悦城", "大悦城周年庆满300减100", "秋冬新品九折", "优衣库(大悦城店)", "1F-A01", "商家" })
			assertTrue(t + " not in:\n" + shown, shown.contains(t));
		// Three zones are expected, with 2F at index 1, and recommended child 1 has id 965, which
		// the gallery click below must pass on as bids.
		assertEquals(3, MPApplication.clientTemp.zones.size());
		assertEquals("2F", MPApplication.clientTemp.zones.get(1).k);
		assertEquals("965", MPApplication.clientTemp.recommended_children.get(1).id);
		clickItem(b, R.id.goods_gallery, 1);
		MapinShopAct shop = AppRun.follow(b, MapinShopAct.class);
		assertEquals("965", shop.getIntent().getStringExtra("bids"));
		// the shop's address in its description opens the way there (no position yet: the shop on the map)
		assertTrue(AppRun.runUntil(() -> AppRun.texts(shop).contains("数码体验店(大悦城)"), 20000));
		// The logo opens a dialog whose shop_loc view starts ShopMapAct. That intent is read from
		// the shadow rather than followed, and it carries the shop as a serializable
		// ShopDetailBean.
		shop.findViewById(R.id.shop_logo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shop_loc).performClick();
		Intent way = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopMapAct.class.getName(), way.getComponent().getClassName());
		assertEquals("数码体验店(大悦城)", ((ShopDetailBean) way.getSerializableExtra("shop")).name);
	}

	@Test
	public void merchantsPickedByZone() {
		FamousBuildingAct b = openBuilding();
		menu(b, 2);
		FamousBizsSearchListAct s = AppRun.follow(b, FamousBizsSearchListAct.class);
		// The zone filter is checked by row count: four merchants across all zones, then one after
		// item 2 of the area dialog is picked.
		assertTrue(AppRun.runUntil(() -> count(s) == 4, 20000));
		s.findViewById(R.id.btn_area).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 全部区域, 1F, 2F, 10F
		assertTrue(AppRun.runUntil(() -> count(s) == 1 && AppRun.texts(s).contains("数码体验店(大悦城)"), 20000));
		// The area button takes the picked zone's label as its text.
		assertEquals("2F", ((TextView) s.findViewById(R.id.btn_area)).getText().toString());
	}

	@Test
	public void searchBoxFindsGoodsOfTheShops() {
		FamousBuildingAct b = openBuilding();
		// R.id.linear opens the search type picker, and item 1 switches the type, so the search
		// button with 手机 entered opens the goods search list.
		b.findViewById(R.id.linear).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 商户 / 商品
		((EditText) b.findViewById(R.id.input_text)).setText("手机");
		b.findViewById(R.id.search_btn).performClick();
		FamousProductSearchListAct p = AppRun.follow(b, FamousProductSearchListAct.class);
		assertTrue(AppRun.runUntil(() -> count(p) == 1 && AppRun.texts(p).contains("智能手机"), 20000));
		// Row 0 starts GoodsDetailTwoAct with good 10. The false default makes the last check fail
		// when EXTRA_FROM_BUILDING is not passed.
		clickItem(p, R.id.list, 0);
		Intent it = shadowOf(p).getNextStartedActivity();
		assertEquals(GoodsDetailTwoAct.class.getName(), it.getComponent().getClassName());
		assertEquals("10", ((GoodInfo) it.getSerializableExtra("good")).id);
		assertTrue(it.getBooleanExtra(IntentExtras.EXTRA_FROM_BUILDING, false));
	}

	@Test
	public void promotionShowsTheShopsTakingPart() {
		FamousBuildingAct b = openBuilding();
		menu(b, 1);
		FamousPromotionsListAct l = AppRun.follow(b, FamousPromotionsListAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(l).contains("大悦城周年庆满300减100"), 20000));
		clickItem(l, R.id.list, 0);
		FamousPromDetailTwoAct d = AppRun.follow(l, FamousPromDetailTwoAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(d).contains("参与商户单笔满300元立减100元。"), 20000));
		assertTrue(AppRun.texts(d).contains("有效期："));
		// 分享 → 微博社区 → a bound account: shared as the merchant's promotion is
		AppRun.login("demo", "123456");
		MPApplication.appContext.getSynList().get(0).state = "1"; // sina, as binding it in SyncAct leaves it
		d.findViewById(R.id.btnShare).performClick();
		// Item 0 of the share menu opens a second dialog listing the synced accounts. Row 0 is
		// ticked, the positive button sends, and the test waits for the 分享成功！ toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		ListView sns = (ListView) shadowOf(pick).getView();
		sns.performItemClick(sns.getAdapter().getView(0, null, sns), 0, 0);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.runUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// btnSearch lists the merchants taking part in FamousClientResultAct, three for this
		// promotion.
		d.findViewById(R.id.btnSearch).performClick();
		FamousClientResultAct r = AppRun.follow(d, FamousClientResultAct.class);
		assertTrue(AppRun.runUntil(() -> count(r) == 3, 20000));
		assertTrue(AppRun.texts(r).contains("优衣库(大悦城店)"));
	}

	@Test
	public void bulletinListOpensTheBulletin() {
		FamousBuildingAct b = openBuilding();
		// Menu item 0 is the bulletin list. Row 0 starts BulletinDetailAct, whose "good" extra
		// holds a BulletinInfo, here with id 4.
		menu(b, 0);
		FamousBulletinsListSkinAct l = AppRun.follow(b, FamousBulletinsListSkinAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(l).contains("停车指南"), 20000));
		clickItem(l, R.id.list, 0);
		Intent it = shadowOf(l).getNextStartedActivity();
		assertEquals(BulletinDetailAct.class.getName(), it.getComponent().getClassName());
		assertEquals("4", ((BulletinInfo) it.getSerializableExtra("good")).id);
	}

	@Test
	public void openedFromSearchStepsToPreviousOrNext() {
		// Each pair is a button id and the result code the activity must finish with: prev gives
		// RESULT_OK and next gives -2. A new activity is built for each pair because the click
		// finishes it.
		for (int[] step : new int[][] { { R.id.prev, Activity.RESULT_OK }, { R.id.next, -2 } }) {
			Intent i = new Intent().putExtra("poi_id", "963").putExtra(IntentExtras.EXTRA_FROM_SEARCH, true);
			LaunchFamousBuildingAct b = Robolectric.buildActivity(LaunchFamousBuildingAct.class, i).setup().get();
			// The prev view is awaited so that neither click lands on a null view.
			assertTrue(AppRun.runUntil(() -> b.findViewById(R.id.prev) != null, 20000));
			b.findViewById(step[0]).performClick();
			assertTrue(b.isFinishing());
			assertEquals(step[1], shadowOf(b).getResultCode());
		}
	}
}
