/*
 * Shows that MappingMainAct is declared in the manifest. When started directly, it lays out its
 * round menu, shows 登陆 and 设置, and stays open. A tap placed on the first sector of the round view
 * then starts SearchMain without finishing the screen.
 */
package com.ralvitor.maapin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.search.SearchMain;

/** The round-menu home (MappingMainAct), which nothing in the app opens, opens from the manifest and works. */
@RunWith(RobolectricTestRunner.class)
public class MappingMainActTest {
	@Test
	public void opensStaysVisibleAndItsRoundMenuOpensASection() {
		AppRun.startBackend();
		Intent it = new Intent(MPApplication.appContext, MappingMainAct.class);
		// resolveActivity returns null when no manifest entry matches the explicit intent.
		assertNotNull(MPApplication.appContext.getPackageManager().resolveActivity(it, 0));
		MappingMainAct a = Robolectric.buildActivity(MappingMainAct.class, it).setup().get();
		View round = a.findViewById(R.id.main_round);
		assertTrue(AppRun.runUntil(() -> round.getHeight() > 0 && AppRun.texts(a).contains("登陆"), 5000));
		assertTrue(AppRun.texts(a).contains("设置"));
		assertFalse(a.isFinishing());
		// a tap on the first sector (just right of the top) opens 搜搜逛逛
		Rect r = new Rect();
		round.getGlobalVisibleRect(r);
		// The tap point lies a third of the round view's smaller side from its centre, 22 degrees
		// clockwise from straight up. For a 300 by 300 view, d is 100, so x is the centre plus
		// about 37.5 pixels and y the centre minus about 92.7 pixels.
		float d = Math.min(r.width(), r.height()) / 3f;
		float x = r.exactCenterX() + d * (float) Math.sin(Math.toRadians(22)), y = r.exactCenterY() - d * (float) Math.cos(Math.toRadians(22));
		AppRun.tap(a, x, y);
		assertEquals(SearchMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(a.isFinishing());
	}
}
