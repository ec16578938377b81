/*
 * Exercises the store screens for poi 968 under Robolectric. The tests cover the store list into
 * the home, product details with the shops that sell a product, and focus pictures. They also
 * cover the price-sorted product list and the merchant list with keyword search and re-sorting.
 * Each test starts AppRun's backend, and most open the home through openStore, which waits for the
 * store name. From there a test moves on with AppRun.follow, or reads the next started intent when
 * only its extras are checked. Lists are judged by adapter count once runUntil reports it, and by
 * text from AppRun.texts.
 */
package com.ralvitor.maapin.famous;

import static com.ralvitor.maapin.AppRun.menu;
import static com.ralvitor.maapin.AppRun.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.search.ShopDetailAct;

/** A famous store (新世界百货): its home from the list, products, the shops selling one, its merchants. */
@RunWith(RobolectricTestRunner.class)
public class FamousStoreTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	/** The store home as FamousShopListAct opens it. */
	private static FamousStoreAct openStore() {
		// The name check runs for up to 20000 ms, so callers get a home whose header text has
		// loaded.
		Intent i = new Intent().putExtra("isFromGround", true).putExtra("poi_id", "968");
		FamousStoreAct s = Robolectric.buildActivity(FamousStoreAct.class, i).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(s).contains("新世界百货"), 20000));
		return s;
	}

	@Test
	public void storeListOpensTheStoreHome() {
		FamousShopListAct list = Robolectric.buildActivity(FamousShopListAct.class).setup().get();
		Gallery g = (Gallery) list.findViewById(R.id.content);
		assertTrue(AppRun.runUntil(() -> g.getAdapter().getCount() > 0, 20000));
		// Page 0's view is built with a null convertView and its first item is clicked to start
		// FamousStoreAct. Its announcement title is awaited before the one-shot snapshot is
		// checked.
		g.getAdapter().getView(0, null, g).findViewById(R.id.item_1).performClick();
		FamousStoreAct s = AppRun.follow(list, FamousStoreAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(s).contains("化妆品区装修公告"), 20000));
		String shown = AppRun.texts(s);
		for (String t : new String[] { "新世界百货", "会员日双倍积分", "雅诗兰黛小棕瓶精华", "￥590元/瓶", "公告", "产品" })
			assertTrue(t + " not in:\n" + shown, shown.contains(t));
	}

	@Test
	public void productDetailListsTheShopsSellingIt() {
		FamousStoreAct s = openStore();
		// Gallery item 0 is a product. Its detail price is checked at once, and comment_item then
		// lists the shops selling it. Row 0 of that list starts ShopDetailAct with a PoiInfo array
		// whose first id is 969.
		clickItem(s, R.id.goods_gallery, 0);
		FamousStoreProductDetail d = AppRun.follow(s, FamousStoreProductDetail.class);
		assertTrue(AppRun.texts(d).contains("￥590元"));
		d.findViewById(R.id.comment_item).performClick();
		FamousClientResultAct r = AppRun.follow(d, FamousClientResultAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(r).contains("雅诗兰黛专柜(新世界)"), 20000));
		clickItem(r, R.id.list, 0);
		Intent it = shadowOf(r).getNextStartedActivity();
		assertEquals(ShopDetailAct.class.getName(), it.getComponent().getClassName());
		assertEquals("969", ((PoiInfo[]) it.getSerializableExtra("poi_list"))[0].id);
	}

	@Test
	public void focusPictureLoadsTheProduct() {
		FamousStoreAct s = openStore();
		// Focus item 0 is a product and opens the detail screen that loads it by request. Item 1
		// below starts ShopDetailAct, and its intent is read from the shadow rather than followed.
		clickItem(s, R.id.gallery, 0);
		FamousStoreProductDetailRequest d = AppRun.follow(s, FamousStoreProductDetailRequest.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(d).contains("修护精华，专柜正品。"), 20000));
		assertTrue(AppRun.texts(d).contains("雅诗兰黛小棕瓶精华"));
		clickItem(s, R.id.gallery, 1); // a focus on a shop of the store opens that shop
		Intent it = shadowOf(s).getNextStartedActivity();
		assertEquals(ShopDetailAct.class.getName(), it.getComponent().getClassName());
		assertEquals("969", ((PoiInfo[]) it.getSerializableExtra("poi_list"))[0].id);
	}

	@Test
	public void productsSortedByPriceOpenTheirDetail() {
		FamousStoreAct s = openStore();
		menu(s, 3);
		FamousProductSearchListAct p = AppRun.follow(s, FamousProductSearchListAct.class);
		AdapterView<?> list = (AdapterView<?>) p.findViewById(R.id.list);
		// At least three products must load before sorting. The price button orders them high to
		// low, so the joined text must show the two sort labels followed directly by the 1000元
		// card as row 0, and row 0's detail repeats that price.
		assertTrue(AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3, 20000));
		p.findViewById(R.id.btn_price).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(p).contains("价格从高到低\n按热门度排序\n1000元/张\n新世界购物卡"), 20000));
		clickItem(p, R.id.list, 0);
		FamousStoreProductDetail d = AppRun.follow(p, FamousStoreProductDetail.class);
		assertTrue(AppRun.texts(d).contains("￥1000元/张"));
	}

	@Test
	public void merchantsSearchedByKeyword() {
		FamousStoreAct s = openStore();
		menu(s, 2);
		FamousBizsSearchListAct b = AppRun.follow(s, FamousBizsSearchListAct.class);
		AdapterView<?> list = (AdapterView<?>) b.findViewById(R.id.list);
		// Two merchants show before the search. The keyword narrows them to one, and its row
		// starts a screen with bids 970.
		assertTrue(AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
		((EditText) b.findViewById(R.id.search_text)).setText("李宁");
		b.findViewById(R.id.search_btn).performClick();
		assertTrue(AppRun.runUntil(() -> list.getAdapter().getCount() == 1 && AppRun.texts(b).contains("李宁专柜(新世界)"), 20000));
		clickItem(b, R.id.list, 0);
		assertEquals("970", shadowOf(b).getNextStartedActivity().getStringExtra("bids"));
	}

	@Test
	public void merchantsResortedWhileARowIsTapped() {
		FamousStoreAct s = openStore();
		menu(s, 2);
		FamousBizsSearchListAct b = AppRun.follow(s, FamousBizsSearchListAct.class);
		ListView list = (ListView) b.findViewById(R.id.list);
		assertTrue(AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
		// The hot button re-sorts the two merchants. The test checks only that a row tap arriving
		// during that reload ends with both rows listed and nothing thrown.
		b.findViewById(R.id.btn_hot).performClick();
		// getGlobalVisibleRect fills r with row 0's on-screen rectangle, and its exact centre is
		// the tap point.
		Rect r = new Rect();
		list.getChildAt(0).getGlobalVisibleRect(r);
		AppRun.tap(b, r.exactCenterX(), r.exactCenterY()); // a row, while the re-sorted list is on its way
		assertTrue(AppRun.runUntil(() -> list.getAdapter().getCount() == 2, 20000));
	}
}
