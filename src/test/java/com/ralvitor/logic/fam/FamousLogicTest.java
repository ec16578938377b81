/*
 * Pages through FamousLogic's famous building and store lists against the backend. Each call
 * passes a Page and a callback to the logic, and AppRun.call waits for the ArrayList it delivers.
 */
package com.ralvitor.logic.fam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.http.tasks.GetFamousBuildingTask.BuildingInfo;
import com.ralvitor.http.tasks.GetFamousStoresTask.FamStoreInfo;
import com.ralvitor.maapin.AppRun;

/** The famous building and store lists, a page at a time, through FamousLogic. */
@RunWith(RobolectricTestRunner.class)
public class FamousLogicTest {
	private final FamousLogic logic = new FamousLogic();

	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	@Test
	public void famousListsComeAPageAtATime() {
		// Page(1, 0) must yield exactly one building and Page(1, 1) the next one in line. Page(12,
		// 2) must yield an empty list, not an error.
		ArrayList<BuildingInfo> first = AppRun.<ArrayList<BuildingInfo>> call(cb -> logic.getFamBuildings(new Page(1, 0), cb)).data;
		ArrayList<BuildingInfo> second = AppRun.<ArrayList<BuildingInfo>> call(cb -> logic.getFamBuildings(new Page(1, 1), cb)).data;
		ArrayList<BuildingInfo> past = AppRun.<ArrayList<BuildingInfo>> call(cb -> logic.getFamBuildings(new Page(12, 2), cb)).data;
		assertEquals(1, first.size());
		assertEquals("西单大悦城", first.get(0).name);
		assertEquals("963", first.get(0).poi_id);
		assertEquals("港汇恒隆广场", second.get(0).name);
		assertTrue(past.isEmpty());
		// With the Page built from no arguments, the store list must hold exactly one store.
		ArrayList<FamStoreInfo> stores = AppRun.<ArrayList<FamStoreInfo>> call(cb -> logic.getFamStores(new Page(), cb)).data;
		assertEquals(1, stores.size());
		assertEquals("新世界百货", stores.get(0).name);
		assertEquals("968", stores.get(0).poi_id);
	}
}
