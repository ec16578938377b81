/*
 * Robolectric tests of shop and goods search, driven both through SearchMain's screens and through
 * SearchLogic directly against the backend. setUp fixes the city code at 010 and the position near
 * 王府井. The distance filter and sort are checked against that position. The area dialog test
 * switches the city code to 028 and back to 010 before searching.
 */
package com.ralvitor.maapin.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.SearchGoodsesInfo;
import com.ralvitor.logic.search.SearchCondistion;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.util.gps.GPSConstInfo;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
		HttpConfig.cityNum = "010";
		GPSConstInfo.setLoctionByUser(39.9140, 116.4105, false); // 王府井
		// The wait's result is not asserted; setup continues even if the latitude is still 0.
		AppRun.runUntil(() -> GPSConstInfo.getLatitude() != 0, 5000);
		HttpConfig.cityNum = "010";
	}

	@Test
	public void searchMainFindsAShopAndOpensItsDetail() {
		SearchMain main = Robolectric.buildActivity(SearchMain.class).setup().get();
		HttpConfig.cityNum = "028"; // 成都 has no 商圈: the dialog offers none of Beijing's
		main.findViewById(R.id.btn_area).performClick();
		// String.valueOf keeps the comparison from failing on a null title while the dialog is
		// still pending.
		assertTrue(AppRun.runUntil(() -> "商圈".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 20000));
		// With city 028 the area list holds only the catch-all entry 全部商圈.
		assertEquals("[全部商圈]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		// Restored before the search, so the results come from Beijing.
		HttpConfig.cityNum = "010";
		((EditText) main.findViewById(R.id.search_text)).setText("江南");
		main.findViewById(R.id.search_btn).performClick();
		SearchResultAct res = AppRun.follow(main, SearchResultAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(res).contains("味道江南餐厅"), 20000));
		// The keyword 江南 must filter out other shops, not just add the match.
		assertFalse(AppRun.texts(res).contains("西单大悦城"));
		ListView list = (ListView) res.findViewById(R.id.list);
		shadowOf(list).performItemClick(0);
		ShopDetailAct detail = AppRun.follow(res, ShopDetailAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("王府井大街138号"), 20000));
		// The detail joins opening hours and holiday hours with a newline in one text.
		assertTrue(AppRun.texts(detail).contains("营业时间：10:30-22:00\n假日营业时间：10:00-22:30"));
	}

	@Test
	public void searchShopsFiltersPagesAndSortsByDistance() {
		SearchCondistion sc = new SearchCondistion();
		sc.keywords = "王府井";
		sc.cateId1 = "2";
		// Keyword and first-level category 2 together. Every result must be in category 2, and
		// none may be named with 保险.
		BaseListInfo<PoiInfo> l = AppRun.<BaseListInfo<PoiInfo>>call(cb -> new SearchLogic().searchShops(cb, sc)).data;
		assertFalse(l.isEmpty());
		for (PoiInfo p : l) {
			assertEquals("2", p.my_poi_1st_cate_id);
			assertFalse(p.name, p.name.contains("保险"));
		}
		// paging by start/num: two pages without overlap
		SearchCondistion all = new SearchCondistion();
		BaseListInfo<PoiInfo> p1 = AppRun.<BaseListInfo<PoiInfo>>call(cb -> new SearchLogic().searchShops(cb, all)).data;
		all.start = 10;
		BaseListInfo<PoiInfo> p2 = AppRun.<BaseListInfo<PoiInfo>>call(cb -> new SearchLogic().searchShops(cb, all)).data;
		// A query with no start must return exactly 10 shops. Start 10 then begins the next page,
		// and the nested loop checks no id appears on both pages.
		assertEquals(10, p1.size());
		assertFalse(p2.isEmpty());
		for (PoiInfo p : p2) {
			for (PoiInfo q : p1) {
				assertFalse(p.id.equals(q.id));
			}
		}
		// near the position in the URL head, within 500 m, nearest first
		SearchCondistion near = new SearchCondistion();
		near.distance = "500";
		near.sortid = "distance";
		// Shops within 500 m of the set position, sorted by distance; shop 959 must come first.
		BaseListInfo<PoiInfo> n = AppRun.<BaseListInfo<PoiInfo>>call(cb -> new SearchLogic().searchShops(cb, near)).data;
		assertEquals("959", n.get(0).id);
		for (PoiInfo p : n) {
			assertTrue(p.name + " " + p.distance, Integer.parseInt(p.distance) <= 500);
		}
		// Only the first and last distances are compared, not every adjacent pair.
		assertTrue(Integer.parseInt(n.get(0).distance) <= Integer.parseInt(n.get(n.size() - 1).distance));
	}

	@Test
	public void searchGoodsSortsByPriceForComparison() {
		SearchCondistion sc = new SearchCondistion();
		sc.keywords = "面";
		sc.sortid = "price";
		// Goods whose name matches 面, sorted by price.
		BaseListInfo<SearchGoodsesInfo> l = AppRun.<BaseListInfo<SearchGoodsesInfo>>call(cb -> new SearchLogic().searchGoods(cb, sc)).data;
		assertTrue(l.size() >= 2);
		// Each price must be at least the next one, so the order checked is descending: 18.0,
		// 12.5, 9.0 passes, and 9.0 then 12.5 fails.
		for (int i = 1; i < l.size(); i++) {
			assertTrue(Double.parseDouble(l.get(i - 1).price) >= Double.parseDouble(l.get(i).price));
		}
		// The first result must carry a non-empty shop name.
		assertTrue(l.get(0).poi_name.length() > 0);
	}
}
