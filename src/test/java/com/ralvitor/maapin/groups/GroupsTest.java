/*
 * Drives the member-group screens and GroupLogic against a running backend with the demo account
 * signed in. setUp starts the backend, logs in and waits until user id "1" is stored, then calls
 * allowLocalActivities before any activity is built. Each screen test builds GroupsMain, either
 * through the merchant home or directly with poiId and fromMaapin extras, and takes a tab's
 * activity from getLocalActivityManager by its tab id. Each post carries a System.nanoTime suffix
 * so later assertions find exactly that entry among those left by earlier runs. The last test
 * calls GroupLogic directly and checks join state, the member list and "my groups" for shop "963".
 */
package com.ralvitor.maapin.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.db.Store;
import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.info.GpUserInfo;
import com.ralvitor.http.params.GetGpUsersParam;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.http.tasks.GetMyGroupsTask.ClientInfo;
import com.ralvitor.logic.fam.Page;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.logic.gp.ResultInfo;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.Launcher;
import com.ralvitor.maapin.base.MaapinLauncherNew;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/**
	 * Shared by the calls within one test; each call is wrapped in AppRun.call, which hands it a
	 * callback and returns a result whose data or error the tests read.
	 */
	private final GroupLogic logic = new GroupLogic();

	@Before
	public void setUp() throws Exception {
		AppRun.startBackend();
		AppRun.login("demo", "123456");
		// Launcher reads the saved login back: wait until LoginAct's worker has saved it
		AppRun.runUntil(() -> "1".equals(Store.getUserId(MPApplication.appContext)), 5000);
		AppRun.allowLocalActivities();
	}

	/**
	 * Depth-first, parent before children, children in index order, so the first match in layout
	 * order wins; returns null when nothing matches. A null text accepts any instance of cls. A
	 * non-null text casts the view to TextView, so text must be null unless cls is a TextView
	 * type.
	 */
	private static <T extends View> T find(View v, Class<T> cls, String text) {
		if (cls.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText())))
			return cls.cast(v);
		// The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
		// through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T r = find(((ViewGroup) v).getChildAt(i), cls, text);
			if (r != null)
				return r;
		}
		return null;
	}

	/** The merchant's "会员群" menu joins and opens the group; a post, a reply to it, a letter to a member and its reply. */
	@Test
	public void groupFromMerchantHome() {
		// Launcher hands over to MaapinLauncherNew once it reads the saved login that setUp waited
		// for.
		MaapinLauncherNew home = AppRun.follow(Robolectric.buildActivity(Launcher.class).setup().get(), MaapinLauncherNew.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(home).contains("会员群"), 20000));
		TextView label = find(home.getWindow().getDecorView(), TextView.class, "会员群");
		((ViewGroup) label.getParent()).getChildAt(0).performClick(); // the menu icon above the label
		// The click does not start GroupsMain at once, so the test polls for a started activity
		// before following it.
		assertTrue(AppRun.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 20000));
		GroupsMain gm = AppRun.follow(home, GroupsMain.class);
		assertTrue(AppRun.texts(gm).startsWith("群组\n")); // the skinned bar (groups2): no home button, it would do nothing
		// The timestamp makes this post unique on a backend shared by earlier runs.
		String text = "群留言" + System.nanoTime();
		// Tab "1" hosts the message wall.
		GroupMsgAct wall = (GroupMsgAct) gm.getLocalActivityManager().getActivity("1");
		wall.findViewById(R.id.msg_box).performClick();
		// Built from the wall's started intent, so the new-post screen gets the extras the wall
		// put on it.
		GroupNewMsgAct post = Robolectric.buildActivity(GroupNewMsgAct.class, shadowOf(wall).getNextStartedActivity()).setup().get();
		((EditText) post.findViewById(R.id.input_text)).setText(text);
		post.findViewById(R.id.btn_commit).performClick();
		// The post screen finishes only after the commit is done, so waiting for isFinishing
		// orders the wall check after the server has the post.
		assertTrue(AppRun.runUntil(post::isFinishing, 20000));
		gm.findViewById(R.id.btnMsg).performClick();
		// The trailing newline means the whole post text must appear as one entry, not just as the
		// start of a longer text.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(gm).contains(text + "\n"), 20000));

		gm.findViewById(R.id.btnNew).performClick();
		// The wall is looked up again after the btnNew switch instead of reusing the earlier
		// reference.
		GroupMsgAct wall2 = (GroupMsgAct) gm.getLocalActivityManager().getActivity("1");
		// The newest post is expected on top, author line first, so the page must have reloaded
		// after the post.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(wall2).startsWith("demo\n" + text), 20000));
		((ListView) wall2.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Row 0 is the post just made; its replies screen is built from the intent the wall
		// started.
		GroupMsgRepliesAct replies = Robolectric.buildActivity(GroupMsgRepliesAct.class, shadowOf(wall2).getNextStartedActivity()).setup().get();
		((EditText) replies.findViewById(R.id.msg_box)).setText("回" + text);
		replies.findViewById(R.id.btnSend).performClick();
		assertTrue(AppRun.runUntil(() -> "回复成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// A fresh replies screen from the same intent loads the thread again, so seeing the reply
		// proves the server stored it, not just the first screen.
		GroupMsgRepliesAct again = Robolectric.buildActivity(GroupMsgRepliesAct.class, replies.getIntent()).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(again).contains("回" + text), 20000));
	}

	/** A wall of more than two pages: the footer still follows the second page, and the oldest post is reached. */
	@Test
	public void wallPagesPastTheSecond() {
		// Joining first makes the posts below allowed; the join result is not checked, so an
		// earlier membership does not fail the test.
		AppRun.<String>call(cb -> logic.JoinGroup("959", cb));
		for (int i = 0; i < 20; i++) { // with the seed's welcome post, 21 posts
			LeaveGpMsgParam p = new LeaveGpMsgParam();
			p.poiId = "959";
			p.info = "留言" + i;
			// Each post must return no error, otherwise the page counts below do not hold.
			assertEquals(null, AppRun.<ResultInfo>call(cb -> logic.leaveMsg(p, cb, null)).error);
		}
		// The same extras letterToAMember uses for the "my groups" entry.
		Intent it = new Intent().setClassName("com.ralvitor.maapin", GroupsMain.class.getName()).putExtra("poiId", "959")
				.putExtra("fromMaapin", true);
		GroupsMain gm = Robolectric.buildActivity(GroupsMain.class, it).setup().get();
		GroupMsgAct wall = (GroupMsgAct) gm.getLocalActivityManager().getActivity("1");
		AppRun.clickItem(wall, R.id.list, 10); // the footer under the first page
		AppRun.clickItem(wall, R.id.list, 20); // and under the second
		ListView list = (ListView) wall.findViewById(R.id.list);
		// Ten posts to a page: the first page fills rows 0–9 with the footer at 10; after that
		// click rows 0–19 with the footer at 20; clicking it loads row 20, the 21st and oldest
		// post.
		assertTrue(AppRun.runUntil(() -> list.getItemAtPosition(20) instanceof GpMsgInfo, 20000)); // the 21st post
		// The cast needs the last adapter row to be a post, so once every post is loaded no footer
		// row may follow it.
		GpMsgInfo oldest = (GpMsgInfo) list.getItemAtPosition(list.getAdapter().getCount() - 1);
		// The post's text is the failure message, so a wrong oldest post shows what was found.
		assertTrue(oldest.info, oldest.info.startsWith("欢迎加入味道江南会员群"));
	}

	/** From "my groups" (GroupMineAct's extras): a letter to a member on the members tab, then a reply in its thread. */
	@Test
	public void letterToAMember() {
		Intent it = new Intent().setClassName("com.ralvitor.maapin", GroupsMain.class.getName()).putExtra("poiId", "959")
				.putExtra("fromMaapin", true);
		GroupsMain gm = Robolectric.buildActivity(GroupsMain.class, it).setup().get();
		assertTrue(AppRun.texts(gm).startsWith("首页\n群组\n")); // groups1: the home button opens the merchant's home
		// btnGroup switches to tab "4", the member list.
		gm.findViewById(R.id.btnGroup).performClick();
		GroupUserAct users = (GroupUserAct) gm.getLocalActivityManager().getActivity("4");
		assertTrue(AppRun.runUntil(() -> AppRun.texts(users).startsWith("jiangnan\n"), 20000)); // the admin first
		String text = "群信" + System.nanoTime();
		// btnSend opens a dialog whose first EditText, found with a null text, takes the letter.
		users.findViewById(R.id.btnSend).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		find(shadowOf(d).getView(), EditText.class, null).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.runUntil(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));

		// btnNews switches to tab "3", the letters list; the check below reads gm's texts, which
		// include the hosted tab.
		gm.findViewById(R.id.btnNews).performClick();
		GroupLettersAct letters = (GroupLettersAct) gm.getLocalActivityManager().getActivity("3");
		assertTrue(AppRun.runUntil(() -> AppRun.texts(gm).contains(text + "\n"), 20000));
		((ListView) letters.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Kept so both replies screens below open the same thread.
		Intent thread = shadowOf(letters).getNextStartedActivity();
		GroupLettersRepliesAct replies = Robolectric.buildActivity(GroupLettersRepliesAct.class, thread).setup().get();
		((EditText) replies.findViewById(R.id.msg_box)).setText("回" + text);
		replies.findViewById(R.id.btnSend).performClick();
		assertTrue(AppRun.runUntil(() -> "回复成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		GroupLettersRepliesAct again = Robolectric.buildActivity(GroupLettersRepliesAct.class, thread).setup().get();
		// The rebuilt thread must hold both the letter and the reply, so both were stored.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(again).contains(text + "\n") && AppRun.texts(again).contains("回" + text), 20000));
	}

	/** GroupLogic: join, then the check and the members show it; leave, then they don't; leaving twice fails. */
	@Test
	public void joinAndLeaveThroughGroupLogic() {
		String shop = "963"; // demo is not a member of it in the seed
		// The exit at the end of this test returns the shop to the non-member state this first
		// assertion expects on the next run.
		assertEquals(Boolean.FALSE, AppRun.<Boolean>call(cb -> logic.groupCheck(shop, cb)).data);
		AppRun.<String>call(cb -> logic.JoinGroup(shop, cb));
		assertEquals(Boolean.TRUE, AppRun.<Boolean>call(cb -> logic.groupCheck(shop, cb)).data);
		GetGpUsersParam p = new GetGpUsersParam();
		p.poiId = shop;
		// User "1" is the id setUp waited for after the demo login.
		assertTrue(AppRun.<ArrayList<GpUserInfo>>call(cb -> logic.getGpUsers(p, cb)).data.stream().anyMatch(u -> "1".equals(u.userid)));
		// get() throws if the shop is missing from "my groups"; the row's id, not the shop id, is
		// what exitGroup takes.
		ClientInfo mine = AppRun.<ArrayList<ClientInfo>>call(cb -> logic.getMyGroups(new Page(), cb)).data.stream()
				.filter(c -> shop.equals(c.poi_id)).findFirst().get();
		assertEquals("西单大悦城", mine.poi_name);

		AppRun.<String>call(cb -> logic.exitGroup(mine.id, cb));
		assertEquals(Boolean.FALSE, AppRun.<Boolean>call(cb -> logic.groupCheck(shop, cb)).data);
		assertFalse(AppRun.<ArrayList<GpUserInfo>>call(cb -> logic.getGpUsers(p, cb)).data.stream().anyMatch(u -> "1".equals(u.userid)));
		// Leaving again with the same row id must fail with the server's not-a-member error rather
		// than succeed silently.
		assertEquals("您不在该群组中。", AppRun.<String>call(cb -> logic.exitGroup(mine.id, cb)).error);
	}
}
