/*
 * Covers the skinned goods screens in their three styles. The first style pairs the grid list with
 * GoodsDetailOneAct and the One remark and reply lists, and the second pairs GoodsDetailTwoAct
 * with the Two lists. The third pairs GoodsDetailThreeAct with the Three lists, and
 * GoodsCommentAct is tested as well. Each test starts AppRun's backend, clears
 * MPApplication.clientDetail and logs in as demo. It then posts remarks or replies and checks that
 * they come back on screen, on a freshly built copy of the screen from the same intent, or from
 * GoodLogic. homeMenu reaches a list from the merchant's home by menu label, and pickImage answers
 * a pending image request with a temporary PNG.
 */
package com.ralvitor.maapin.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.MaapinLauncherNew;

/** The merchant's skinned goods screens: 菜品 list, details, remark and reply lists. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSkinTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
		// The static clientDetail is cleared so no test sees merchant details another test left
		// behind.
		MPApplication.clientDetail = null;
		AppRun.login("demo", "123456");
	}

	/** The merchant's home, then its menu entry name. */
	private static MaapinLauncherNew homeMenu(String name) {
		// The home must show 最新公告 before its menu is read. Each child of menu_linear1 is a group
		// whose child 1 holds the label and child 0 is clicked. The first match wins, and an
		// AssertionError is thrown when no label equals name.
		MaapinLauncherNew home = Robolectric.buildActivity(MaapinLauncherNew.class).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(home).contains("最新公告"), 20000));
		ViewGroup menus = home.findViewById(R.id.menu_linear1);
		for (int i = 0; i < menus.getChildCount(); i++) {
			ViewGroup m = (ViewGroup) menus.getChildAt(i);
			if (name.equals(((TextView) m.getChildAt(1)).getText().toString())) {
				m.getChildAt(0).performClick();
				return home;
			}
		}
		throw new AssertionError("no menu " + name);
	}

	/** Picks a png as the image of a remark the way the gallery answers act's request. */
	private static void pickImage(Activity act) throws Exception {
		// An 80 by 80 RGB image is written as PNG with ImageIO, then the activity's latest result
		// request is answered with RESULT_OK and the file's Uri. A request must already have been
		// started, or the lookup has nothing to answer.
		File png = File.createTempFile("goods", ".png");
		ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
	}

	@Test
	public void gridDetailRemarkWithImageThenListAndReply() throws Exception {
		MaapinLauncherNew home = homeMenu("菜品"); // the skin's goods page is style 3: the grid
		GoodsListSkinAct list = AppRun.follow(home, GoodsListSkinAct.class);
		// Item 0 of the grid R.id.t1_goods_c is the dish awaited here, and clicking it opens its
		// detail.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains("松鼠桂鱼"), 20000));
		((AdapterView<?>) list.findViewById(R.id.t1_goods_c)).performItemClick(null, 0, 0);
		GoodsDetailOneAct detail = AppRun.follow(list, GoodsDetailOneAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("外酥里嫩"), 20000));
		assertTrue(AppRun.texts(detail).contains("相关评论："));
		// btnComm opens the remark dialog. Its upload button starts the image request that
		// pickImage answers, and the text is entered after the image.
		detail.findViewById(R.id.btnComm).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_upload).performClick();
		pickImage(detail);
		String text = "桂鱼外酥里嫩酸甜可口" + System.nanoTime();
		((EditText) d.findViewById(R.id.input_text)).setText(text);
		d.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRun.runUntil(() -> "点评成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// title_comment opens the remark list. Row 0 must be this new remark, carrying an http
		// image URL.
		detail.findViewById(R.id.title_comment).performClick();
		GoodsRemarkListOneAct remarks = AppRun.follow(detail, GoodsRemarkListOneAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(remarks).contains(text), 20000));
		RemarkInfo mine = (RemarkInfo) ((AdapterView<?>) remarks.findViewById(R.id.list)).getItemAtPosition(0);
		assertTrue(mine.img, mine.img.startsWith("http://"));
		((AdapterView<?>) remarks.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// The reply must show both here and on a new GoodsRemarkReplyListOneAct built from the
		// same intent, which shows it was stored rather than only added to this screen.
		GoodsRemarkReplyListOneAct replies = AppRun.follow(remarks, GoodsRemarkReplyListOneAct.class);
		String reply = "回复桂鱼" + System.nanoTime();
		((EditText) replies.findViewById(R.id.msg_box)).setText(reply);
		replies.findViewById(R.id.send).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(replies).contains(reply), 20000));
		GoodsRemarkReplyListOneAct again = Robolectric.buildActivity(GoodsRemarkReplyListOneAct.class, replies.getIntent()).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(again).contains(reply), 20000));
	}

	@Test
	public void listStyleDetailOpensRemarksWhoseReplyIsReadBack() {
		GoodInfo g = new GoodInfo();
		g.id = "1"; // as GoodsListSkinAct (page styles 6/9) and the home goods block pass it
		g.name = "松鼠桂鱼";
		// The detail loads the rest of the good, such as the 外酥里嫩 description, from the id.
		GoodsDetailTwoAct detail = Robolectric.buildActivity(GoodsDetailTwoAct.class, new Intent().putExtra("good", g)).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("外酥里嫩"), 20000));
		detail.findViewById(R.id.title_comment).performClick();
		GoodsRemarkListTwoAct remarks = AppRun.follow(detail, GoodsRemarkListTwoAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(remarks).contains("酸甜适中，推荐！"), 20000));
		ListView lv = remarks.findViewById(R.id.list);
		// Rows can hold items other than RemarkInfo, so each is type-checked before its id is
		// compared with 4. That is the remark whose reply 下次也点这个。 is awaited next.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof RemarkInfo && "4".equals(((RemarkInfo) lv.getItemAtPosition(i)).id))
				shadowOf(lv).performItemClick(i);
		GoodsRemarkReplyListTwoAct replies = AppRun.follow(remarks, GoodsRemarkReplyListTwoAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(replies).contains("下次也点这个。"), 20000));
		String reply = "回复两次" + System.nanoTime();
		((EditText) replies.findViewById(R.id.msg_box)).setText(reply);
		replies.findViewById(R.id.send).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(replies).contains(reply), 20000));
		GoodsRemarkReplyListTwoAct again = Robolectric.buildActivity(GoodsRemarkReplyListTwoAct.class, replies.getIntent()).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(again).contains(reply), 20000));
	}

	@Test
	public void secondRemarkWithoutImageUploadsNone() throws Exception {
		GoodInfo g = new GoodInfo();
		g.id = "4";
		GoodsDetailTwoAct detail = Robolectric.buildActivity(GoodsDetailTwoAct.class, new Intent().putExtra("good", g)).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("泥烤四小时"), 20000));
		detail.findViewById(R.id.btnComm).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The first remark carries a picked image and the second gets only text. ShadowToast.reset
		// between them stops the first 点评成功！ from satisfying the second wait.
		d.findViewById(R.id.btn_upload).performClick();
		pickImage(detail);
		((EditText) d.findViewById(R.id.input_text)).setText("叫花鸡荷叶香气扑鼻，带图");
		d.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRun.runUntil(() -> "点评成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		ShadowToast.reset();
		detail.findViewById(R.id.btnComm).performClick();
		Dialog d2 = ShadowDialog.getLatestDialog();
		((EditText) d2.findViewById(R.id.input_text)).setText("再来一次叫花鸡，这回没拍照");
		d2.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRun.runUntil(() -> "点评成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// Page 0 of good 4's remarks lists the newer remark first. Index 0 is the text-only one
		// with an empty img, and index 1 has the http picture, so an image picked for one remark
		// must not carry over to the next.
		ArrayList<RemarkInfo> rs = AppRun.<ArrayList<RemarkInfo>>call(cb -> new GoodLogic().getGoodsRemarks("4", cb, 0)).data;
		assertEquals("再来一次叫花鸡，这回没拍照", rs.get(0).info);
		assertTrue(rs.get(1).img, rs.get(1).img.startsWith("http://")); // the first one has its picture
		assertEquals("", rs.get(0).img);
	}

	@Test
	public void afterOwnReplyTheLaterReplyPagesStayReachable() {
		// The remark and its 22 replies are posted through remarkGoodsPL with a null image path. A
		// reply differs only by pid, set to the remark id read back from page 0.
		GoodLogic gl = new GoodLogic();
		GoodsRemarkParams rp = new GoodsRemarkParams();
		rp.gid = "5";
		rp.info = "桂花糖藕软糯香甜";
		AppRun.<String>call(cb -> gl.remarkGoodsPL(rp, cb, null));
		RemarkInfo remark = AppRun.<ArrayList<RemarkInfo>>call(cb -> gl.getGoodsRemarks("5", cb, 0)).data.get(0);
		for (int i = 0; i < 22; i++) { // three pages of replies
			GoodsRemarkParams r = new GoodsRemarkParams();
			r.pid = remark.id;
			r.gid = "5";
			r.info = "早先的回复" + i;
			AppRun.<String>call(cb -> gl.remarkGoodsPL(r, cb, null));
		}
		GoodInfo g = new GoodInfo();
		g.id = "5";
		GoodsRemarkReplyListTwoAct replies = Robolectric.buildActivity(GoodsRemarkReplyListTwoAct.class,
				new Intent().putExtra("remark", remark).putExtra("good", g)).setup().get(); // as GoodsRemarkListTwoAct opens it
		// The screen opens on the newest replies, so 早先的回复21, the last one posted, is awaited
		// before replying.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(replies).contains("早先的回复21"), 20000));
		String reply = "我的回复糖藕" + System.nanoTime();
		((EditText) replies.findViewById(R.id.msg_box)).setText(reply);
		replies.findViewById(R.id.send).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(replies).contains(reply), 20000));
		AppRun.clickItem(replies, R.id.list, 12); // the footer: the header, ten replies and mine above it
		AppRun.clickItem(replies, R.id.list, 22); // the footer under the second page
		ListView lv = replies.findViewById(R.id.list);
		// The third page counts as loaded once the adapter passes 23 items. Its last row must then
		// be the oldest reply, 早先的回复0.
		assertTrue(AppRun.runUntil(() -> lv.getAdapter().getCount() > 23, 20000)); // the third page
		assertEquals("早先的回复0", ((RemarkInfo) lv.getItemAtPosition(lv.getAdapter().getCount() - 1)).info);
	}

	@Test
	public void stripDetailLoadsItsGoodsAndTakesARemarkAndReply() {
		GoodInfo g = new GoodInfo();
		g.id = "2";
		// This style takes the shop's bids, 959, alongside the good, and the detail is awaited by
		// the name 明前龙井.
		GoodsDetailThreeAct detail = Robolectric.buildActivity(GoodsDetailThreeAct.class,
				new Intent().putExtra("good", g).putExtra("bids", "959")).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("明前龙井"), 20000));
		detail.findViewById(R.id.btnCommList).performClick();
		GoodsRemarkListThreeAct remarks = AppRun.follow(detail, GoodsRemarkListThreeAct.class);
		// The remark is sent from the list screen's own btnComm dialog, then checked on a new
		// GoodsRemarkListThreeAct built from the same intent. Row 0 of that copy opens the
		// replies.
		remarks.findViewById(R.id.btnComm).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		String text = "虾仁清香爽口很好吃" + System.nanoTime();
		((EditText) d.findViewById(R.id.input_text)).setText(text);
		d.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRun.runUntil(() -> "点评成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		GoodsRemarkListThreeAct again = Robolectric.buildActivity(GoodsRemarkListThreeAct.class, remarks.getIntent()).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(again).contains(text), 20000));
		((AdapterView<?>) again.findViewById(R.id.list)).performItemClick(null, 0, 0);
		GoodsRemarkReplyListThreeAct replies = AppRun.follow(again, GoodsRemarkReplyListThreeAct.class);
		String reply = "回复三" + System.nanoTime();
		((EditText) replies.findViewById(R.id.msg_box)).setText(reply);
		replies.findViewById(R.id.send).performClick();
		// This style confirms a reply with the toast 回复成功！, and the reply is then read back from a
		// rebuilt reply screen.
		assertTrue(AppRun.runUntil(() -> "回复成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		GoodsRemarkReplyListThreeAct back = Robolectric.buildActivity(GoodsRemarkReplyListThreeAct.class, replies.getIntent()).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(back).contains(reply), 20000));
	}

	@Test
	public void commentScreenSendsARemarkWithImage() throws Exception {
		// The whole parameter set is passed as goodRemark. With pid 0 the result is a remark on
		// good 3, since it is read back from that good's remark list.
		GoodsRemarkParams rp = new GoodsRemarkParams();
		rp.pid = "0";
		rp.gid = "3";
		GoodsCommentAct act = Robolectric.buildActivity(GoodsCommentAct.class, new Intent().putExtra("goodRemark", rp)).setup().get();
		act.findViewById(R.id.btn_upload).performClick();
		pickImage(act);
		String text = "东坡肉肥而不腻入口即化" + System.nanoTime();
		((EditText) act.findViewById(R.id.input_text)).setText(text);
		act.findViewById(R.id.btn_commit).performClick();
		// The screen finishes on success. After that, the toast and page 0 of good 3's remarks are
		// checked for the text and an http image URL.
		assertTrue(AppRun.runUntil(act::isFinishing, 20000));
		assertEquals("点评成功！", ShadowToast.getTextOfLatestToast());
		RemarkInfo mine = AppRun.<ArrayList<RemarkInfo>>call(cb -> new GoodLogic().getGoodsRemarks("3", cb, 0)).data.get(0);
		assertEquals(text, mine.info);
		assertTrue(mine.img, mine.img.startsWith("http://"));
	}
}
