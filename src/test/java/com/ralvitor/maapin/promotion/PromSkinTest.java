/*
 * Robolectric tests that reach the merchant's promotion screens from the home menu and favourite a
 * promotion on two detail skins against the running backend. Each test starts the backend, clears
 * MPApplication.clientDetail and signs in as demo. favouriteReadBack is shared by both detail
 * checks. It taps the favourite button and waits for the success toast. It then finds the
 * promotion among demo's favourite promotions, deletes it by its favourite id, and resets the
 * toast so the next call waits for a toast of its own.
 */
package com.ralvitor.maapin.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.logic.fav.MyFavLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.MaapinLauncherNew;

/** The merchant's skinned promotion screens: 优惠 list (page style 9) and the detail skins. */
@RunWith(RobolectricTestRunner.class)
public class PromSkinTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
		// Set to null before the sign-in on the next line, so no client detail is carried over
		// from an earlier test in the same JVM.
		MPApplication.clientDetail = null;
		AppRun.login("demo", "123456");
	}

	/** Taps 收藏 on a detail, then reads demo's favourite promotions back and removes this one again. */
	private static void favouriteReadBack(Activity detail, String promId) {
		detail.findViewById(R.id.btnFavor).performClick();
		// The wait ends as soon as the latest toast reads 收藏成功！; if it never does within the 20000
		// limit, runUntil returns false and the assertion fails.
		assertTrue(AppRun.runUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		PromInfo fav = null;
		// The loop does not stop at a match: fav ends up as the last favourite whose id equals
		// promId, or stays null if none does.
		for (PromInfo p : AppRun.<java.util.ArrayList<PromInfo>>call(cb -> new MyFavLogic().getFavProms("1", cb, 0)).data)
			fav = promId.equals(p.id) ? p : fav;
		assertNotNull(fav);
		String favId = fav.favId;
		// Deletes by favId, the favourite's own id, not by the promotion id, so demo's favourites
		// are back to how they were before the tap.
		AppRun.<String>call(cb -> new MyFavLogic().delMyFav(favId, cb));
		// Clears the toast so the next favouriteReadBack cannot pass on the 收藏成功！ toast left by
		// this call.
		ShadowToast.reset();
	}

	@Test
	public void listOpensTheDetailSkinsWhichFavourite() {
		MaapinLauncherNew home = Robolectric.buildActivity(MaapinLauncherNew.class).setup().get();
		// Waits until the home screen shows 最新公告, taken as the sign that its menus have been
		// filled.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(home).contains("最新公告"), 20000));
		ViewGroup menus = home.findViewById(R.id.menu_linear1);
		// Each menu entry is a ViewGroup whose child 1 is the TextView label and whose child 0 is
		// clicked. The loop does not break, so every entry labelled 优惠 is clicked.
		for (int i = 0; i < menus.getChildCount(); i++)
			if ("优惠".equals(((TextView) ((ViewGroup) menus.getChildAt(i)).getChildAt(1)).getText().toString()))
				((ViewGroup) menus.getChildAt(i)).getChildAt(0).performClick();
		PromotionsListSkinAct list = AppRun.follow(home, PromotionsListSkinAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains("周末家庭套餐立减50元"), 20000));
		// Clicks list position 1; the detail that opens must show the text of promotion id 2,
		// checked below.
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(1);
		PromDetailTwoAct two = AppRun.follow(list, PromDetailTwoAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(two).contains("四人以上家庭套餐立减50元。"), 20000));
		favouriteReadBack(two, "2");
		// the grid page style (3) opens PromDetailOneAct with the same extra
		PromInfo p = new PromInfo();
		// Only id and name are set; the detail screen has to load the body text itself, which the
		// wait on the next lines checks.
		p.id = "2";
		p.name = "周末家庭套餐立减50元";
		PromDetailOneAct one = Robolectric.buildActivity(PromDetailOneAct.class, new Intent().putExtra(IntentExtras.EXTRA_PROM, p)).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(one).contains("四人以上家庭套餐立减50元。"), 20000));
		// The title is checked without a wait, so it must come straight from the name in the
		// extra.
		assertEquals("周末家庭套餐立减50元", ((TextView) one.findViewById(R.id.prom_title)).getText().toString());
		favouriteReadBack(one, "2");
	}
}
