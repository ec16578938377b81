/*
 * Checks AdLogic against the backend that setUp starts: one paged ad list, a paging call past the
 * end, and detail lookups for a known and an unknown ad id. Each call goes through AppRun.call,
 * which waits up to 20 seconds for the callback and hands back its data or its error text.
 */
package com.ralvitor.logic.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.http.info.AdDetailInfo;
import com.ralvitor.http.info.AdInfo;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.maapin.AppRun;

/** Ads a page at a time and an ad's detail through AdLogic. */
@RunWith(RobolectricTestRunner.class)
public class AdLogicTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	@Test
	public void adsPagedAndAdDetail() {
		BaseListInfo<AdInfo> page2 = AppRun.<BaseListInfo<AdInfo>> call(cb -> AdLogic.getAd(1, 1, cb)).data;
		assertEquals(1, page2.size());
		assertEquals("数码狂欢周", page2.get(0).name);
		assertEquals("2", page2.get(0).id);
		assertEquals("1", page2.get(0).has_link);
		// Arguments past the last ad must come back as an empty list in data, not as an error.
		assertTrue(AppRun.<BaseListInfo<AdInfo>> call(cb -> AdLogic.getAd(3, 9, cb)).data.isEmpty());
		AdDetailInfo d = AppRun.<AdDetailInfo> call(cb -> AdLogic.getAdDetail("2", cb)).data;
		assertEquals("中关村数码狂欢周，精选产品限时特价。", d.info);
		assertTrue(d.ad3_image_url, d.ad3_image_url.endsWith("/img/ad2_3.png"));
		// An unknown id arrives through onError, so only the error text is checked here.
		assertTrue(AppRun.<AdDetailInfo> call(cb -> AdLogic.getAdDetail("99999", cb)).error.contains("没有找到"));
	}
}
