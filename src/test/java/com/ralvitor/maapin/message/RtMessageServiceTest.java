/*
 * Checks that a letter pushed through RtMessageService lands in the application's msgList, raises
 * a notification and opens in RTMsgListAct. setUp logs out and empties msgList, so the counts and
 * lookups see only this test's pushes. The test sends the letter to user "1" as another account,
 * switches to demo, starts the service and fires RT_MSG_ACTION broadcasts until the letter
 * arrives, then follows the notification's intent.
 */
package com.ralvitor.maapin.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.params.PrivateLetterParams;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class RtMessageServiceTest {

	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.appContext.logout();
		MPApplication.appContext.msgList.clear();
	}

	/**
	 * Scans every received message for one whose info contains text; messages with null info are
	 * skipped.
	 */
	private static boolean got(String text) {
		for (RtMsg m : MPApplication.appContext.msgList)
			if (m.info != null && m.info.contains(text))
				return true;
		return false;
	}

	@Test
	public void pushedLetterIsNotifiedAndListed() {
		AppRun.login("xiaoming", "123456");
		String text = "晚上一起吃饭" + System.nanoTime();
		PrivateLetterParams p = new PrivateLetterParams();
		p.to_user_id = "1";
		p.info = text;
		AppRun.<String>call(cb -> new UsrLogic().sendMsg(p, cb));
		// Logging out first lets the demo login replace the sender's session.
		MPApplication.appContext.logout();
		AppRun.login("demo", "123456");

		// Starts the service with flags 0 and start id 1, as the system would for a first start.
		Robolectric.buildService(RtMessageService.class).create().startCommand(0, 1);
		Context app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 20 && !got(text); i++) { // one message a push; older ones may wait before ours
			// Taken before each broadcast, so the wait below needs at least one new message per
			// push, and each push gets 20 seconds.
			int n = MPApplication.appContext.msgList.size();
			app.sendBroadcast(new Intent(MPApplication.RT_MSG_ACTION));
			assertTrue(AppRun.runUntil(() -> MPApplication.appContext.msgList.size() > n, 20000));
		}
		assertTrue(got(text));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(R.string.title_rt_msg);
		// The count covers every message in msgList: three messages give "3条新消息".
		assertEquals(MPApplication.appContext.msgList.size() + "条新消息", shadowOf(n).getContentText().toString());
		// The intent inside the notification's pending intent opens the list screen the same way a
		// tap would.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		RTMsgListAct list = Robolectric.buildActivity(RTMsgListAct.class, open).setup().get();
		String shown = AppRun.texts(list);
		// The shown text is the failure message.
		assertTrue(shown, shown.contains("xiaoming") && shown.contains(text));
	}
}
