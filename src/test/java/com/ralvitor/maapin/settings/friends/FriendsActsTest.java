/*
 * Exercises the friend screens while signed in as the demo user. One test invites contacts by
 * mailbox through InviteFriendsMainAct's list and its dialog. The others search users in
 * SearchUserAct, then ask one as a friend or tap a stale row mid-search. Each step clicks a list
 * item or button and polls with AppRun.runUntil for a toast or for the texts on screen. setUp logs
 * out and then in again, so every test starts as the same user.
 */
package com.ralvitor.maapin.settings.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class FriendsActsTest {

	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.appContext.logout();
		AppRun.login("demo", "123456");
	}

	@Test
	public void inviteByOwnMailboxAndBadMail() {
		InviteFriendsMainAct act = Robolectric.buildActivity(InviteFriendsMainAct.class).setup().get();
		assertTrue(AppRun.texts(act).contains("自定义邮箱发送邀请"));
		ListView list = (ListView) act.findViewById(R.id.list);
		// Row 0 opens a dialog whose uname field takes the address; its positive button sends the
		// invitation.
		shadowOf(list).performItemClick(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.uname)).setText("friend@example.com");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.runUntil(() -> "已通过 friend@example.com 向您的联系人发出邀请！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// Row 2 leads to the same kind of dialog. This time a malformed address must end in the
		// error toast rather than an invitation.
		shadowOf(list).performItemClick(2);
		d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.uname)).setText("not-a-mail");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is never true, so runUntil spends its whole 200 ms before the toast is
		// read.
		AppRun.runUntil(() -> false, 200);
		assertEquals("请输入正确的邮箱帐号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchUsersThenAskOneAsFriend() {
		SearchUserAct act = Robolectric.buildActivity(SearchUserAct.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.list);
		// The list first fills without a query. Searching for jiang must replace it, so xiaoming
		// disappears and jiangnan appears.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains("xiaoming"), 20000));
		((EditText) act.findViewById(R.id.edit_search)).setText("jiang");
		act.findViewById(R.id.btn_search).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains("jiangnan") && !AppRun.texts(act).contains("xiaoming"), 20000));
		// getView builds row 0 anew from the adapter, so the add button clicked belongs to a fresh
		// view bound to position 0, not to the row on screen.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btnAdd).performClick();
		// getTextOfLatestToast is null before any toast has been shown, hence the null check
		// before startsWith.
		assertTrue(AppRun.runUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("好友请求已发送"), 20000));
	}

	@Test
	public void tapOnAnOldRowWhileASecondSearchRuns() {
		SearchUserAct act = Robolectric.buildActivity(SearchUserAct.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.list);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains("xiaoming"), 20000));
		((EditText) act.findViewById(R.id.edit_search)).setText("jiang");
		act.findViewById(R.id.btn_search).performClick();
		Rect r = new Rect();
		// Row 1 of the first, unfiltered list is tapped at its screen centre before the search
		// answer arrives. The test then requires the list to still end with only the new results.
		list.getChildAt(1).getGlobalVisibleRect(r);
		AppRun.tap(act, r.exactCenterX(), r.exactCenterY()); // an old row, while the answer is on its way
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains("jiangnan") && !AppRun.texts(act).contains("xiaoming"), 20000));
	}
}
