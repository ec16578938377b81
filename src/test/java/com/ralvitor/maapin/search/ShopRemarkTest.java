/*
 * Robolectric tests of writing shop remarks, check-ins and replies to them as the signed-in demo
 * user, each checked by reading the stored item back from the backend. Texts end with
 * System.nanoTime(), so an item left by an earlier run cannot pass the checks. Results from
 * NewCommentAct are handed to ShopCommentAct by hand through receiveResult, since Robolectric does
 * not deliver them by itself. One test hands the result over before the list's first page has
 * arrived. That test checks the page still shows up afterwards.
 */
package com.ralvitor.maapin.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.CheckinRelayInfo;
import com.ralvitor.http.info.PoiCheckinsInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.logic.gp.ResultInfo;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class ShopRemarkTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
		AppRun.login("demo", "123456");
	}

	private static PoiInfo poi(String id, String name) {
		PoiInfo p = new PoiInfo();
		p.id = id;
		p.name = name;
		return p;
	}

	@Test
	public void userWritesARemarkFromTheShopsRemarkList() {
		Intent in = new Intent().putExtra(IntentExtras.EXTRA_POI, poi("960", "老北京炸酱面馆"));
		ShopCommentAct list = Robolectric.buildActivity(ShopCommentAct.class, in).setup().get();
		// Waits for an existing remark, so the list has loaded before the writer opens.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains("面很筋道"), 20000));
		list.findViewById(R.id.new_remark).performClick();
		NewCommentAct write = AppRun.follow(list, NewCommentAct.class);
		String text = "炸酱面点评" + System.nanoTime();
		((EditText) write.findViewById(R.id.input_text)).setText(text);
		write.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRun.runUntil(write::isFinishing, 20000));
		Intent back = shadowOf(write).getResultIntent();
		// Delivers the writer's result code and intent against the request that the list started
		// for a result.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(write).getResultCode(), back);
		// The shorter wait is enough, because the new remark comes from the returned intent rather
		// than a new load.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains(text), 2000));
		// A fresh list loads from the backend, showing the remark was stored, not only shown
		// locally.
		ShopCommentAct again = Robolectric.buildActivity(ShopCommentAct.class, in).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(again).contains(text), 20000));
	}

	@Test
	public void remarkWrittenBeforeTheListHasLoaded() {
		Intent in = new Intent().putExtra(IntentExtras.EXTRA_POI, poi("960", "老北京炸酱面馆"));
		// The activity is created, started and resumed but not yet made visible or idled, so the
		// first page request is still pending.
		ActivityController<ShopCommentAct> c = Robolectric.buildActivity(ShopCommentAct.class, in).create().start().postCreate(null).resume();
		ShopCommentAct list = c.get(); // not idled yet: the first page is still on its way
		list.findViewById(R.id.new_remark).performClick();
		PoiRemarkInfo mine = new PoiRemarkInfo(); // as NewCommentAct hands it back
		mine.id = "1";
		mine.poi_id = "960";
		mine.info = "刚写的点评";
		mine.reply_counts = "0";
		// A hand-built RESULT_OK arrives while the page is still loading. The page must still show
		// afterwards, checked after visible().
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(IntentExtras.EXTRA_REMARK, mine));
		c.visible();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains("面很筋道"), 20000));
	}

	@Test
	public void remarkWithKpisAndImageThenReplyIsReadBack() throws Exception {
		File png = File.createTempFile("remark", ".png");
		// Writes an 8×8 RGB PNG to a temp file to upload with the remark.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		RemarkPoiParams rp = new RemarkPoiParams();
		rp.poi_id = "961";
		rp.kpi1_level = "100";
		rp.kpi2_level = "80";
		rp.kpi3_level = "60";
		rp.info = "拿铁不错" + System.nanoTime();
		ResultInfo ri = AppRun.<ResultInfo>call(cb -> new SearchLogic().postRemarkPoi(cb, rp, png.getPath(), false)).data;
		assertNotNull(ri.id);
		// Takes the first remark for shop 961, which the next assertion requires to be the one
		// just posted.
		PoiRemarkInfo mine = AppRun.<BaseListInfo<PoiRemarkInfo>>call(cb -> new SearchLogic().getPoiRemarks(cb, "961", 0, false)).data.get(0);
		assertEquals(rp.info, mine.info);
		// The read-back kpi_level must equal 80, the value sent as kpi2_level.
		assertEquals("80", mine.kpi_level);
		assertTrue(mine.image_url, mine.image_url.startsWith("http://"));
		// a reply from the remark's detail screen, then the reply list shows it
		mine.poi_id = "961";
		CommentReplyAct detail = Robolectric.buildActivity(CommentReplyAct.class,
				new Intent().putExtra(IntentExtras.EXTRA_REMARK, mine)).setup().get();
		String reply = "回复" + System.nanoTime();
		((EditText) detail.findViewById(R.id.input_text)).setText(reply);
		detail.findViewById(R.id.btn_relay).performClick();
		// Waits until the reply count shown on the screen reaches 1.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("回复：1"), 20000));
		// Replies are fetched by the id the post returned in ResultInfo.
		BaseListInfo<PoiRemarkInfo> rs = AppRun.<BaseListInfo<PoiRemarkInfo>>call(cb -> new SearchLogic().getRemarkReplyList(cb, ri.id, 0, false)).data;
		assertEquals(reply, rs.get(0).info);
	}

	@Test
	public void checkinThenReplyFromItsDetail() {
		Intent in = new Intent().putExtra(IntentExtras.EXTRA_BID, "971");
		NewCheckinAct act = Robolectric.buildActivity(NewCheckinAct.class, in).setup().get();
		String text = "唱歌签到" + System.nanoTime();
		((EditText) act.findViewById(R.id.input_text)).setText(text);
		act.findViewById(R.id.btn_commit).performClick();
		assertTrue(AppRun.runUntil(act::isFinishing, 20000));
		// The newest check-in for shop 971 must be the one just posted.
		PoiCheckinsInfo pc = AppRun.<PoiCheckinsInfo>call(cb -> new MyLogic().getCheckinsByPoi(cb, 0, "971", "", false)).data;
		CheckinInfo ci = pc.check_ins.get(0);
		assertEquals(text, ci.info);
		CheckinDetialAct detail = Robolectric.buildActivity(CheckinDetialAct.class,
				new Intent().putExtra(IntentExtras.EXTRA_CHECKIN, ci)).setup().get();
		// Read without a wait, so the detail shows the check-in text from the extra itself.
		assertTrue(AppRun.texts(detail).contains(text));
		String reply = "签到回复" + System.nanoTime();
		((EditText) detail.findViewById(R.id.input_text)).setText(reply);
		detail.findViewById(R.id.btn_relay).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("回复：1"), 20000));
		BaseListInfo<CheckinRelayInfo> rs = AppRun.<BaseListInfo<CheckinRelayInfo>>call(cb -> new MyLogic().getCheckinReplay(cb, 0, ci.id, false)).data;
		assertEquals(reply, rs.get(0).info);
		// the shop's latest check-in, opened from its detail, shows its time and replies
		Intent shop = new Intent().putExtra(IntentExtras.EXTRA_POI_LIST, new PoiInfo[] { poi("971", "钱柜KTV(三里屯店)") }).putExtra("index", 0);
		ShopDetailAct sd = Robolectric.buildActivity(ShopDetailAct.class, shop).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(sd).contains("工体北路8号"), 20000));
		// detail_cd opens the shop's latest check-in. It must show the 刚刚 time label and the reply
		// count from the reply above.
		sd.findViewById(R.id.detail_cd).performClick();
		String shown = AppRun.texts(AppRun.follow(sd, CheckinDetialAct.class));
		assertTrue(shown, shown.contains("刚刚") && shown.contains("回复：1"));
	}
}
