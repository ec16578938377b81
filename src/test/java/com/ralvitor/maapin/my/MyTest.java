/*
 * Exercises the personal centre, another user's space and the footprint and check-in lists as
 * demo, mostly by waiting for seeded texts on screen. Screens are built directly, or followed from
 * a parent with AppRun.follow after a button click, then polled with AppRun.texts until the
 * expected text loads. newCheckinAndRemarkShowInMyLists posts a check-in and a remark stamped with
 * a timestamp to shop "961" through SearchLogic and reads them back through MyLogic and MyFeetAct.
 * goodsFootprintOpensTheRemarkReplies opens another user's footprints on the goods tab and follows
 * a row to its replies.
 */
package com.ralvitor.maapin.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.MyPanelInfo;
import com.ralvitor.http.info.PoiCheckinsInfo;
import com.ralvitor.http.info.UserCheckinsInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.logic.gp.ResultInfo;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.goods.GoodsRemarkReplyListAct;

@RunWith(RobolectricTestRunner.class)
public class MyTest {
	/**
	 * Used for panel and check-in reads that bypass the screens.
	 */
	private final MyLogic logic = new MyLogic();

	@Before
	public void setUp() {
		AppRun.startBackend();
		AppRun.login("demo", "123456");
	}

	/** The personal centre shows my panel and opens my posts, footprints and check-ins. */
	@Test
	public void myCentreOpensMyPostsFootprintsAndCheckins() {
		MyMapingAct me = Robolectric.buildActivity(MyMapingAct.class).setup().get();
		// The centre's text starts with the user name followed by the points label once the panel
		// has loaded.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(me).startsWith("demo\n积分："), 20000));
		me.findViewById(R.id.my_menu1).performClick();
		MyFreshNewsAct posts = AppRun.follow(me, MyFreshNewsAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(posts).contains("第二杯半价，约起。"), 20000));
		assertFalse(AppRun.texts(posts).contains("看着就好吃！")); // my reply to a post is no post
		me.findViewById(R.id.my_menu2).performClick();
		MyFeetAct feet = AppRun.follow(me, MyFeetAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(feet).contains("面很筋道，酱香浓。"), 20000));
		me.findViewById(R.id.my_menu3).performClick();
		CheckinListAct checkins = AppRun.follow(me, CheckinListAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(checkins).contains("排队一小时，值得。"), 20000));
		// The panel read through MyLogic names the same user the screen shows.
		assertEquals("demo", AppRun.<MyPanelInfo>call(cb -> logic.getMyPanel(cb)).data.user_name);
	}

	/** Another user's space (as the ranking row opens it): their details, posts and check-ins. */
	@Test
	public void friendSpaceShowsTheirPostsAndCheckins() {
		UserInfo u = new UserInfo();
		u.userid = "2";
		u.username = "xiaoming";
		// The user extra is how the ranking row passes whose space to open.
		Intent it = new Intent().setClassName("com.ralvitor.maapin", MyFriendMainAct.class.getName()).putExtra("user", u);
		MyFriendMainAct fr = Robolectric.buildActivity(MyFriendMainAct.class, it).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(fr).contains("他的吼声"), 20000));
		fr.findViewById(R.id.btnDetail).performClick();
		// Asserted without polling, so the details must already be loaded by the time the space's
		// tab text appeared.
		assertTrue(AppRun.texts(fr).contains("城市：北京"));
		fr.findViewById(R.id.btnLaba).performClick();
		MyFreshNewsAct posts = AppRun.follow(fr, MyFreshNewsAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(posts).contains("今天在味道江南吃了松鼠桂鱼，太赞了！"), 20000));
		fr.findViewById(R.id.checkins).performClick();
		CheckinListAct checkins = AppRun.follow(fr, CheckinListAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(checkins).contains("和家人来吃饭。"), 20000));
	}

	/** A check-in and a shop remark, then MyLogic's check-in lists and the footprints screen show them. */
	@Test
	public void newCheckinAndRemarkShowInMyLists() {
		String text = "签到" + System.nanoTime();
		CheckinParams cp = new CheckinParams();
		cp.parent_id = "0";
		cp.poi_id = "961";
		cp.info = text;
		// A null error means the server took the check-in.
		assertTrue(AppRun.<String>call(cb -> new SearchLogic().postCheckinPoi(cb, cp, null, false)).error == null);
		// Index 0 must be the check-in just made, so the list is expected newest first.
		CheckinInfo mine = AppRun.<UserCheckinsInfo>call(cb -> logic.getCheckinsByUid(cb, 0, "1", "")).data.check_ins.get(0);
		assertEquals(text, mine.info);
		assertEquals("961", mine.poi_id);
		PoiCheckinsInfo atShop = AppRun.<PoiCheckinsInfo>call(cb -> logic.getCheckinsByPoi(cb, 0, "961", "", false)).data;
		// The shop's list must hold it too, posted by user "1".
		assertTrue(atShop.check_ins.stream().anyMatch(c -> text.equals(c.info) && "1".equals(c.user_id)));

		RemarkPoiParams rp = new RemarkPoiParams();
		rp.parent_id = "0";
		rp.poi_id = "961";
		// The chained assignment gives all three ratings "4".
		rp.kpi1_level = rp.kpi2_level = rp.kpi3_level = "4";
		rp.info = "点评" + text;
		assertTrue(AppRun.<ResultInfo>call(cb -> new SearchLogic().postRemarkPoi(cb, rp, null, false)).error == null);
		MyFeetAct feet = Robolectric.buildActivity(MyFeetAct.class).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(feet).contains("点评" + text), 20000));
	}

	/** A user's goods footprints (tab 3, as MyFriendMainAct opens them): a row opens the remark with its replies. */
	@Test
	public void goodsFootprintOpensTheRemarkReplies() {
		UserInfo u = new UserInfo();
		u.userid = "3";
		u.username = "lili";
		// The user extra makes the footprints screen show that user instead of the signed-in one.
		MyFeetAct feet = Robolectric.buildActivity(MyFeetAct.class, new Intent().putExtra(IntentExtras.EXTRA_USER, u)).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(feet).contains("同感，龙井虾仁也不错。"), 20000)); // tab 1 loaded
		feet.findViewById(R.id.tab_3).performClick();
		// The goods tab rows show the goods name after "@", then the age, then the remark text.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(feet).contains("@松鼠桂鱼\n2天前\n酸甜适中，推荐！"), 20000));
		// Row 0 is the goods remark just checked.
		shadowOf((ListView) feet.findViewById(R.id.list)).performItemClick(0);
		GoodsRemarkReplyListAct replies = AppRun.follow(feet, GoodsRemarkReplyListAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(replies).contains("下次也点这个。"), 20000));
		// The replies screen heads its list with the remark: author and goods name, then the text.
		assertTrue(AppRun.texts(replies).contains("lili@松鼠桂鱼\n酸甜适中，推荐！"));
	}
}
