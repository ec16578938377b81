/*
 * Drives BulletionLogic for bulletin 4. It reads the detail, posts a remark as a signed-in user,
 * then reads the remark list and the detail again. The order matters: the remark is posted after
 * the login, and the two detail reads bracket exactly one remark, so reply_counts must rise by
 * one.
 */
package com.ralvitor.logic.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.maapin.AppRun;

/** A bulletin's detail and remarks through BulletionLogic: a remark shows in the list and as the detail's latest. */
@RunWith(RobolectricTestRunner.class)
public class BulletionLogicTest {
	private final BulletionLogic logic = new BulletionLogic();

	@Before
	public void setUp() {
		AppRun.startBackend();
	}

	@Test
	public void remarkThenListAndDetailShowIt() {
		// AppRun.login signs in through the login screen, so the remark is posted as xiaoming and
		// the first list entry's user must be xiaoming.
		AppRun.login("xiaoming", "123456");
		BulletinInfo before = AppRun.<BulletinInfo> call(cb -> logic.getBulletinDetail(cb, new String[] { "4" })).data;
		assertEquals("停车指南", before.name);
		// The nanoTime suffix makes the text unique to each run, so list.get(0) matching it proves
		// that the newest remark comes first and is not one left by an earlier run against the
		// same backend.
		String text = "停车场入口在哪 " + System.nanoTime();
		GoodsRemarkParams p = new GoodsRemarkParams();
		p.gid = "4";
		p.info = text;
		assertEquals("评论成功！", AppRun.<String> call(cb -> logic.remarkBullsPL(p, cb, null)).data);
		ArrayList<RemarkInfo> list = AppRun.<ArrayList<RemarkInfo>> call(cb -> logic.getBulletinsRemarksPL("4", cb, 0)).data;
		assertEquals(text, list.get(0).info);
		assertEquals("xiaoming", list.get(0).user.username);
		BulletinInfo after = AppRun.<BulletinInfo> call(cb -> logic.getBulletinDetail(cb, new String[] { "4" })).data;
		assertEquals(text, after.remark.info);
		// Counts arrive as strings and are parsed before comparing, for example "3" before must
		// become "4" after.
		assertEquals(Integer.parseInt(before.reply_counts) + 1, Integer.parseInt(after.reply_counts));
		assertTrue(AppRun.<BulletinInfo> call(cb -> logic.getBulletinDetail(cb, new String[] { "99999" })).error.contains("没有找到"));
	}
}
