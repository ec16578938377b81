/*
 * Starts the Launcher entry activity against the test backend and follows it to MaapinLauncherNew.
 * Once 推荐菜品 has loaded, it checks that the merchant's name, banner text, menu labels and home
 * blocks all appear among the home's texts. It also checks that the merchant detail was cached in
 * MPApplication.clientDetail.
 */
package com.ralvitor.maapin.base;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.AppRun;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	@Test
	public void launcherOpensTheMerchantsHome() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		MaapinLauncherNew home = AppRun.follow(launcher, MaapinLauncherNew.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(home).contains("推荐菜品"), 20000));
		String shown = AppRun.texts(home);
		// the merchant, its banner text, the skin's menu and its home blocks
		for (String s : new String[] { "味道江南餐厅", "精选时令食材", "公告", "优惠", "菜品", "会员群", "保险", "更多",
				"推荐优惠", "午市套餐八折", "推荐菜品", "松鼠桂鱼", "最新公告", "春季时令菜单上新" }) {
			// The failure message carries the whole shown text, so a missing label can be compared
			// with what the screen did show.
			assertTrue(s + " not in:\n" + shown, shown.contains(s));
		}
		assertTrue(MPApplication.clientDetail.name.equals("味道江南餐厅"));
	}
}
