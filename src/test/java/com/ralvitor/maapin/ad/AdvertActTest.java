/*
 * Drives AdvertAct's ad wall against the backend. The first test waits for the grid to fill with
 * three ads, presses more, then taps an ad without a link and one with a link. The second toggles
 * between the grid and gallery containers.
 */
package com.ralvitor.maapin.ad;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;

/** The ad wall: an ad with a link opens its detail, one without does nothing. */
@RunWith(RobolectricTestRunner.class)
public class AdvertActTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	@Test
	public void adWithLinkOpensItsDetail() {
		AdvertAct a = Robolectric.buildActivity(AdvertAct.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.grid);
		// The adapter is set asynchronously once the ads arrive, so the test waits for a non-null
		// adapter holding exactly three.
		assertTrue(AppRun.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 20000));
		assertTrue(AppRun.texts(a).contains("春季美食节"));
		Object first = grid.getAdapter(); // "更多" past the last ad keeps the ads shown
		a.findViewById(R.id.more).performClick();
		// A new adapter object shows the more press has finished reloading. The next line checks
		// that the three ads remain.
		assertTrue(AppRun.runUntil(() -> grid.getAdapter() != first, 20000));
		assertTrue(grid.getAdapter().getCount() == 3 && AppRun.texts(a).contains("春季美食节"));
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2); // 周末观影: has_link 0
		// A row with has_link 0 must start no activity at all.
		assertNull(shadowOf(a).getNextStartedActivity());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// follow throws unless the last started intent targets AdDetailAct, then builds that
		// activity with the intent, so the detail loads for ad 1's row.
		AdDetailAct d = AppRun.follow(a, AdDetailAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(d).contains("中关村数码狂欢周，精选产品限时特价。"), 20000));
	}

	@Test
	public void switchShowsGridOrGallery() {
		AdvertAct a = Robolectric.buildActivity(AdvertAct.class).setup().get();
		// grid_1 and grid_2 are the containers that btn_change toggles. The grid starts visible.
		View grid = a.findViewById(R.id.grid_1), gallery = a.findViewById(R.id.grid_2);
		assertTrue(grid.getVisibility() == View.VISIBLE && gallery.getVisibility() == View.GONE);
		a.findViewById(R.id.btn_change).performClick();
		assertTrue(grid.getVisibility() == View.GONE && gallery.getVisibility() == View.VISIBLE);
		// Confirms which container holds which view: the gallery sits in grid_2 and the grid in
		// grid_1.
		assertTrue(gallery == a.findViewById(R.id.gallery).getParent() && grid == a.findViewById(R.id.grid).getParent());
		a.findViewById(R.id.btn_change).performClick();
		assertTrue(grid.getVisibility() == View.VISIBLE && gallery.getVisibility() == View.GONE);
	}
}
