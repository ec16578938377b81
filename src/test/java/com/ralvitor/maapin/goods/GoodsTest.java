/*
 * Tests the plain goods screens together with GoodLogic and MyFavLogic calls as user demo. It
 * covers a goods detail opened from an id alone and its price comparison, and a shop's goods list
 * leading to a detail that is favourited. It also covers remarks with images and their replies,
 * checked through the logic layer and through the remark list and reply screens. setUp sets the
 * static HttpConfig.cityNum to 010 before logging in.
 */
package com.ralvitor.maapin.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;
import com.ralvitor.logic.fav.MyFavLogic;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.search.SearchResultAct;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
		HttpConfig.cityNum = "010"; // the price search is of the head's city (Beijing shops)
		AppRun.login("demo", "123456");
	}

	@Test
	public void goodsDetailFromTheGroundComparesPrices() {
		GoodInfo g = new GoodInfo();
		g.id = "6"; // MapinGroundAct passes only the id
		GoodsDetailAct act = Robolectric.buildActivity(GoodsDetailAct.class,
				new Intent().putExtra("fromVip", false).putExtra("good", g)).setup().get();
		// The detail fills in price and name from the id alone. btnPrice then opens
		// SearchResultAct, titled with the dish name and 比价, listing a shop with the same dish.
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains("￥18元"), 20000));
		assertTrue(AppRun.texts(act).contains("六必居黄酱"));
		act.findViewById(R.id.btnPrice).performClick();
		SearchResultAct res = AppRun.follow(act, SearchResultAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(res).contains("18元/碗"), 20000));
		assertTrue(AppRun.texts(res).contains("炸酱面 比价"));
		assertTrue(AppRun.texts(res).contains("老北京炸酱面馆"));
	}

	@Test
	public void goodsListOfAShopOpensADetailToFavourite() {
		PoiInfo p = new PoiInfo();
		p.id = "959";
		p.name = "味道江南餐厅";
		GoodsListAct list = Robolectric.buildActivity(GoodsListAct.class, new Intent().putExtra(IntentExtras.EXTRA_POI, p)).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains("桂花糖藕"), 20000));
		// Row 3 of shop 959's goods list opens good 4. After favouriting, the last entry with id 4
		// in page 0 of the user's favourites is taken and deleted by favId, leaving the favourites
		// as before.
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(3);
		GoodsDetailAct detail = AppRun.follow(list, GoodsDetailAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("泥烤四小时"), 20000));
		detail.findViewById(R.id.btnFavor).performClick();
		assertTrue(AppRun.runUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		GoodInfo fav = null;
		for (GoodInfo f : AppRun.<ArrayList<GoodInfo>>call(cb -> new MyFavLogic().getFavGoods("1", cb, 0)).data) {
			fav = "4".equals(f.id) ? f : fav;
		}
		// fav stays null when no favourite has id 4, and this line then throws instead of
		// comparing.
		assertEquals("叫花鸡", fav.name);
		String favId = fav.favId;
		AppRun.<String>call(cb -> new MyFavLogic().delMyFav(favId, cb));
	}

	@Test
	public void remarkWithAnImageThenTheListsShowItAndItsReply() throws Exception {
		// An 8 by 8 PNG is sent with the remark by passing its path to remarkGoods. The returned
		// message is 点评成功！ for a remark and 回复成功！ for a reply, which differs only by pid.
		File png = File.createTempFile("goods", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		GoodsRemarkParams rp = new GoodsRemarkParams();
		rp.gid = "2";
		rp.info = "虾仁鲜嫩" + System.nanoTime();
		assertEquals("点评成功！", AppRun.<String>call(cb -> new GoodLogic().remarkGoods(rp, cb, png.getPath())).data);
		RemarkInfo mine = AppRun.<ArrayList<RemarkInfo>>call(cb -> new GoodLogic().getGoodsRemarks("2", cb, 0)).data.get(0);
		assertEquals(rp.info, mine.info);
		assertTrue(mine.img, mine.img.startsWith("http://"));
		assertEquals("demo", mine.user.getName());
		GoodsRemarkParams reply = new GoodsRemarkParams();
		reply.pid = mine.id;
		reply.gid = "2";
		reply.info = "回复虾仁" + System.nanoTime();
		assertEquals("回复成功！", AppRun.<String>call(cb -> new GoodLogic().remarkGoods(reply, cb, null)).data);
		// The handler holds both the parent remark and its replies, with the reply just sent at
		// index 0.
		GetGoodsRemarkRepliesHandler h = AppRun.<GetGoodsRemarkRepliesHandler>call(cb -> new GoodLogic().getGoodsRemarkReplies(mine.id, cb, 0)).data;
		assertEquals(rp.info, h.remark.info);
		assertEquals(reply.info, h.list.get(0).info);
		// the remark list screen shows it too
		GoodInfo g = new GoodInfo();
		g.id = "2";
		// GoodsRemarkListAct, given only the good's id, must show the same remark text.
		GoodsRemarkListAct act = Robolectric.buildActivity(GoodsRemarkListAct.class, new Intent().putExtra("good", g)).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(act).contains(rp.info), 20000));
	}

	@Test
	public void remarkRowOpensItsRepliesAndTakesANewReply() {
		GoodInfo g = new GoodInfo();
		g.id = "1";
		g.name = "松鼠桂鱼";
		GoodsRemarkListAct list = Robolectric.buildActivity(GoodsRemarkListAct.class, new Intent().putExtra("good", g)).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains("酸甜适中，推荐！"), 20000));
		// The row to click is taken from the logic layer as remark 4's position in page 0 of good
		// 1's remarks, an order the screen's rows follow.
		ArrayList<RemarkInfo> rows = AppRun.<ArrayList<RemarkInfo>>call(cb -> new GoodLogic().getGoodsRemarks("1", cb, 0)).data;
		int row = rows.indexOf(rows.stream().filter(r -> "4".equals(r.id)).findFirst().get());
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(row);
		GoodsRemarkReplyListAct replies = AppRun.follow(list, GoodsRemarkReplyListAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(replies).contains("下次也点这个。"), 20000));
		// The header shows the remark's author and the good's name joined by @.
		assertTrue(AppRun.texts(replies).contains("lili@松鼠桂鱼"));
		String text = "回复" + System.nanoTime();
		((TextView) replies.findViewById(R.id.msg_box)).setText(text);
		replies.findViewById(R.id.send).performClick();
		assertTrue(AppRun.runUntil(() -> "回复成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		ListView lv = (ListView) replies.findViewById(R.id.list);
		// The new reply is expected as the last row, shown with 刚刚 as its time.
		lv.setSelection(lv.getCount() - 1); // scrolls down to the newest reply
		assertTrue(AppRun.runUntil(() -> AppRun.texts(replies).contains(text + "\n刚刚"), 3000));
		// The reply is also read back from remark 4's replies, matched by its text and by the user
		// demo.
		GetGoodsRemarkRepliesHandler h = AppRun.<GetGoodsRemarkRepliesHandler>call(cb -> new GoodLogic().getGoodsRemarkReplies("4", cb, 0)).data;
		assertTrue(h.list.stream().anyMatch(r -> text.equals(r.info) && "demo".equals(r.user.getName())));
	}
}
