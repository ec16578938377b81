/*
 * Robolectric tests that run the client's HTTP layer against a local backend and check what
 * happens around each answer. They cover error texts reaching onError, a bad position opening
 * SetMyLocAct, update prompts opening UpdateAct, a forced update stopping the callback, and a
 * goods list parsed into its handler. setUp starts the backend, logs out, clears a static flag and
 * drains the started-activity queue, so each test sees only the activities that its own calls
 * start. Replies are asynchronous, so the tests wait on AppRun.call or on AppRun.runUntil with a
 * time limit in milliseconds.
 */
package com.ralvitor.http;

import static com.ralvitor.maapin.AppRun.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.parsers.FindUsersHandler;
import com.ralvitor.http.parsers.GetGoodListByPoiIdHandler;
import com.ralvitor.http.tasks.GetGoodListByPoiIdTask;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.SetMyLocAct;
import com.ralvitor.maapin.settings.UpdateAct;
import com.ralvitor.util.gps.GPSConstInfo;

import standin.Backend;

/** The branches on the reply head's code (HttpTaskFactory.Worker). */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskFactoryTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		AppRun.startBackend();
		// The backend listens on the port taken from the server_url string resource, so the app's
		// requests reach it.
		backend = Backend.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
		MPApplication.appContext.logout();
		// Statics outlive each test instance, so HttpTaskFactory's notified field is cleared here
		// to stop a value set by an earlier test from carrying over.
		setStatic(HttpTaskFactory.class, "notified", false);
		// Discards activities started during startup, so started() in a test returns only what
		// that test started.
		started();
	}

	/** Activities started from the application since the last call. */
	private static List<Intent> started() {
		// Pops the shadow application's started-activity queue until it is empty, so a second call
		// right after returns an empty list.
		List<Intent> l = new ArrayList<Intent>();
		Intent it;
		while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			l.add(it);
		return l;
	}

	@Test
	public void errorTextReachesOnErrorAndBadPositionOpensSetMyLoc() throws Exception {
		// setUp logged out, so the privacy request must fail and pass the server's login-required
		// text to onError.
		assertEquals("请先登录！", AppRun.<com.ralvitor.http.info.MyPrivicyInfo>call(cb -> new UsrLogic().getPrivicy(cb)).error);
		// A position of 0,0 makes getAroundUsers fail with the invalid-coordinates text and start
		// exactly one SetMyLocAct that carries EXTRA_SET_MYLOC.
		setStatic(GPSConstInfo.class, "latitude", 0d);
		setStatic(GPSConstInfo.class, "longitude", 0d);
		assertEquals("经纬度不合法", AppRun.<com.ralvitor.http.info.BaseListInfo<com.ralvitor.http.info.UserInfo>>call(cb -> new UsrLogic().getAroundUsers(cb, 0)).error);
		List<Intent> l = started();
		assertEquals(1, l.size());
		assertEquals(SetMyLocAct.class.getName(), l.get(0).getComponent().getClassName());
		assertTrue(l.get(0).hasExtra(IntentExtras.EXTRA_SET_MYLOC));
	}

	@Test
	public void updatePromptOpensUpdateActOnceAndForceUpdateStopsTheAnswer() {
		try {
			backend.set("latest_version", "2.1.0.0");
			// Two requests are made while a newer version is published: both answers still reach
			// the callback, yet only one non-forced UpdateAct is started over the two.
			for (int i = 0; i < 2; i++) {
				FindUsersHandler h = AppRun.<FindUsersHandler>call(cb -> new UsrLogic().findUserList(0, "lili", cb)).data;
				assertEquals("lili", h.list.get(0).username);
			}
			List<Intent> l = started();
			assertEquals(1, l.size());
			assertEquals(UpdateAct.class.getName(), l.get(0).getComponent().getClassName());
			assertFalse(l.get(0).getBooleanExtra(IntentExtras.EXTRA_FORCE_UPDATE, false));
			assertTrue(l.get(0).getStringExtra("dldUrl").endsWith("/download/maapin.apk"));
			assertTrue(l.get(0).getStringExtra("updInfo").startsWith("新版本"));

			// Raising min_version above the client's version turns the prompt into a forced
			// update.
			backend.set("min_version", "2.0.5.0");
			AppRun.Result<FindUsersHandler> r = new AppRun.Result<FindUsersHandler>();
			new UsrLogic().findUserList(0, "lili", r);
			assertTrue(AppRun.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
			Intent force = started().get(0);
			assertEquals(UpdateAct.class.getName(), force.getComponent().getClassName());
			assertTrue(force.getBooleanExtra(IntentExtras.EXTRA_FORCE_UPDATE, false));
			// Runs a further 500 ms so a late callback would have time to arrive; neither data nor
			// error may reach r.
			AppRun.runUntil(() -> false, 500);
			assertNull(r.data);
			assertNull(r.error);
		} finally {
			// Restores both versions so later tests get no update prompt.
			backend.set("latest_version", "2.0.0.0");
			backend.set("min_version", "1.0.0.0");
		}
	}

	@Test
	public void goodsListByPoiKeepsTheShopAndEachOfItsGoods() {
		IHttpTask<?> task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.REQUEST_GET_GOOD_LIST_BY_POI_ID);
		((GetGoodListByPoiIdTask) task).setParams("959");
		// A one-slot holder that the anonymous callback can write to. onError also fills it, with
		// the message, so the wait ends either way, and the cast to GetGoodListByPoiIdHandler then
		// fails on the error string.
		final Object[][] got = new Object[1][];
		HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {
			public void onGetData(Object[] data) {
				got[0] = data;
			}

			public void onError(String msg) {
				got[0] = new Object[] { msg };
			}
		}, task);
		assertTrue(AppRun.runUntil(() -> got[0] != null, 20000));
		GetGoodListByPoiIdHandler h = (GetGoodListByPoiIdHandler) got[0][0];
		assertEquals("味道江南餐厅", h.poi.name);
		StringBuilder names = new StringBuilder();
		for (GoodInfo g : h.goodList)
			names.append(g.name).append(' ').append(g.price).append(',');
		// The shop's goods in backend order, each written as name, space, price and comma.
		assertEquals("松鼠桂鱼 88,龙井虾仁 68,东坡肉 48,叫花鸡 78,桂花糖藕 22,", names.toString());
	}
}
