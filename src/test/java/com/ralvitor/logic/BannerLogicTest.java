package com.ralvitor.logic;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BannerInfo;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.widget.BannerView;

/** BannerLogic gives a BannerView the banners of the city in the URL head, and reloads when the city changes. */
@RunWith(RobolectricTestRunner.class)
public class BannerLogicTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	/**
	 * Joins the links with ';' so one contains() covers the whole set; it is an empty string while
	 * data is still null.
	 */
	private static String links(BannerView bv) {
		StringBuilder sb = new StringBuilder();
		if (bv.data != null)
			for (BannerInfo b : bv.data)
				sb.append(b.link).append(';');
		return sb.toString();
	}

	@Test
	public void bannersFollowTheCity() {
		// HttpConfig.cityNum is static and would leak into later tests in this JVM, so it is saved
		// here and put back in finally.
		String city = HttpConfig.cityNum;
		try {
			Activity act = Robolectric.buildActivity(Activity.class).setup().get();
			BannerView bv = new BannerView(act, null);
			// Set before the view is attached and shown, so the first request already carries this
			// city.
			HttpConfig.cityNum = "021";
			act.setContentView(bv);
			bv.dispatchWindowVisibilityChanged(View.VISIBLE); // shown: the view asks BannerLogic for its banners
			assertTrue(links(bv), AppRun.runUntil(() -> links(bv).contains("shanghai"), 20000));
			assertTrue(links(bv), !links(bv).contains("spring-food") && bv.data.size() == 2);
			HttpConfig.cityNum = "010"; // the user picks another city, then comes back to the screen
			// GONE then VISIBLE plays leaving and coming back to the screen, which is when the
			// banners of the new city are expected.
			bv.dispatchWindowVisibilityChanged(View.GONE);
			bv.dispatchWindowVisibilityChanged(View.VISIBLE);
			assertTrue(links(bv), AppRun.runUntil(() -> links(bv).contains("spring-food"), 20000));
			assertTrue(links(bv), !links(bv).contains("shanghai"));
		} finally {
			HttpConfig.cityNum = city;
		}
	}
}
