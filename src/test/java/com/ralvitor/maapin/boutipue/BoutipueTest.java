/*
 * Opens BoutipueMainAct and checks that its first tab lists a building followed by its address.
 * tab_2 then lists a store with its address in place of the buildings, and the building must be
 * gone after the switch.
 */
package com.ralvitor.maapin.boutipue;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class BoutipueTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	/** "名城名店": famous buildings first, famous stores on the second tab. */
	@Test
	public void buildingsThenStores() {
		BoutipueMainAct act = Robolectric.buildActivity(BoutipueMainAct.class).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains("西单大悦城\n北京市西城区西单北大街131号"), 20000));
		act.findViewById(R.id.tab_2).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains("新世界百货\n北京市东城区崇文门外大街3号"), 20000));
		assertTrue(!AppRun.texts(act).contains("西单大悦城"));
	}
}
