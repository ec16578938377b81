/*
 * Exercises FamousSearchLogic's search calls against the backend. Each call takes the callback and
 * a String array of positional arguments. For building children the slots are start, building id,
 * zone, another value, keyword and sort order. The store calls drop the zone slots. names turns a
 * PoiInfo list into one string, so a single equality checks both the rows and their order.
 */
package com.ralvitor.logic.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.ProductionInfo;
import com.ralvitor.maapin.AppRun;

/** Famous store/building children, productions, clients and the visit counter through FamousSearchLogic. */
@RunWith(RobolectricTestRunner.class)
public class FamousSearchLogicTest {
	private final FamousSearchLogic logic = new FamousSearchLogic();

	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	/**
	 * Joins the names with ';' and marks any entry whose id is empty, so an expected string only
	 * matches when every row has an id. For example, two rows give "A;B;".
	 */
	private static String names(BaseListInfo<PoiInfo> l) {
		StringBuilder sb = new StringBuilder();
		for (PoiInfo p : l)
			sb.append(p.name).append(p.id.isEmpty() ? "(no id)" : "").append(';');
		return sb.toString();
	}

	@Test
	public void childrenByZoneKeywordAndPage() {
		// building 963: zone 2 (2F) holds one shop; keyword and zone "0" (all) over the 4 children; start pages
		BaseListInfo<PoiInfo> zone2 = AppRun.<BaseListInfo<PoiInfo>> call(
				cb -> logic.buildingSearchChildren(cb, new String[] { "0", "963", "2", "0", "", "hot_rate" })).data;
		assertEquals("数码体验店(大悦城);", names(zone2));
		assertEquals("2F-B12", zone2.get(0).position);
		BaseListInfo<PoiInfo> bread = AppRun.<BaseListInfo<PoiInfo>> call(
				cb -> logic.buildingSearchChildren(cb, new String[] { "0", "963", "0", "0", "面包", "hot_rate" })).data;
		assertEquals("面包新语(大悦城);", names(bread));
		// Starting at 3 over the 4 children leaves 4 − 3 = 1 row.
		BaseListInfo<PoiInfo> page2 = AppRun.<BaseListInfo<PoiInfo>> call(
				cb -> logic.buildingSearchChildren(cb, new String[] { "3", "963", "0", "0", "", "kpi_level" })).data;
		assertEquals(1, page2.size());
		// store 968: children by keyword
		BaseListInfo<PoiInfo> lining = AppRun.<BaseListInfo<PoiInfo>> call(
				cb -> logic.stroeSearchChildren(cb, new String[] { "0", "968", "李宁", "kpi_level" })).data;
		assertEquals("李宁专柜(新世界);", names(lining));
		assertEquals("970", lining.get(0).id);
	}

	@Test
	public void productionsGoodsAndTheirDetail() {
		// store productions, price from high to low (as the screen's button says)
		BaseListInfo<ProductionInfo> prods = AppRun.<BaseListInfo<ProductionInfo>> call(
				cb -> logic.storeSearchProduction(cb, new String[] { "0", "968", "", "price" })).data;
		assertEquals("新世界购物卡", prods.get(0).name);
		assertEquals("399", prods.get(prods.size() - 1).price);
		assertEquals("双", prods.get(prods.size() - 1).unit);
		// goods sold by the building's shops, with the shop they belong to
		BaseListInfo<GoodInfo> goods = AppRun.<BaseListInfo<GoodInfo>> call(
				cb -> logic.searchFamousBuildingGoods(cb, new String[] { "0", "963", "手机", "price" })).data;
		assertEquals(1, goods.size());
		assertEquals("10", goods.get(0).id);
		assertEquals("965", goods.get(0).poi.id);
		ProductionInfo detail = AppRun.<ProductionInfo> call(cb -> logic.getProductionDetail(cb, new String[] { "20" })).data;
		assertEquals("雅诗兰黛小棕瓶精华", detail.name);
		assertEquals("修护精华，专柜正品。", detail.info);
	}

	@Test
	public void clientsWithAProductionOrAPromotion() {
		// The array is start plus production id. Both counters that carry production 22 are
		// expected, in this order.
		BaseListInfo<PoiInfo> card = AppRun.<BaseListInfo<PoiInfo>> call(
				cb -> logic.clientWithProduction(cb, new String[] { "0", "22" })).data;
		assertEquals("雅诗兰黛专柜(新世界);李宁专柜(新世界);", names(card));
		BaseListInfo<PoiInfo> prom = AppRun.<BaseListInfo<PoiInfo>> call(
				cb -> logic.clientWithPromotion(cb, new String[] { "0", "4", "2" })).data;
		assertEquals("优衣库(大悦城店);数码体验店(大悦城);面包新语(大悦城);", names(prom));
		// An unknown production id yields an error, not the empty list that a start past the end
		// yields.
		assertTrue(AppRun.<BaseListInfo<PoiInfo>> call(
				cb -> logic.clientWithProduction(cb, new String[] { "0", "99999" })).error.contains("没有找到"));
	}

	@Test
	public void visitCounterCountsEachVisit() {
		// The counter keeps its value between runs, so the test checks the step and not an
		// absolute value.
		String first = AppRun.<String> call(cb -> logic.storeVisitProduction(cb, "21")).data;
		String second = AppRun.<String> call(cb -> logic.storeVisitProduction(cb, "21")).data;
		// Stripping every non-digit turns "访问量：17" into 17, so the second answer must read
		// "访问量：18".
		int n = Integer.parseInt(first.replaceAll("\\D", ""));
		assertEquals("访问量：" + (n + 1), second);
	}
}
