/*
 * Tests MyLogic's account features against the backend: profile and avatar edits, a password
 * change, system messages and private letters. Each test registers a fresh user whose name carries
 * System.nanoTime, so repeated runs against the same backend never collide. register and signIn
 * copy the returned user and sync list into MPApplication.appContext, the app's signed-in state.
 * setUp logs out first, so no user carries over from an earlier test.
 */
package com.ralvitor.logic.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ChangeHeadInfo;
import com.ralvitor.http.info.MessageInfo;
import com.ralvitor.http.info.PrivateLetterInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.ChangePersonalInfoParams;
import com.ralvitor.http.params.GetPrivateLetterListParams;
import com.ralvitor.http.params.LoginParams;
import com.ralvitor.http.params.PrivateLetterParams;
import com.ralvitor.http.params.RegParams;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.parsers.LoginHander;
import com.ralvitor.http.parsers.UserRegisterHandler;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.AppRun;

@RunWith(RobolectricTestRunner.class)
public class MyLogicTest {
	private final MyLogic logic = new MyLogic();

	@Before
	public void setUp() {
		AppRun.startBackend();
		// appContext is reached statically and shared by every test in the JVM, so it is cleared
		// before each test.
		MPApplication.appContext.logout();
	}

	private static String register(String name) {
		UserRegisterHandler h = (UserRegisterHandler) AppRun.<AbsTaskHandler>call(cb -> new UsrLogic().register(
				new RegParams(name, "abc123", name + "@ex.com", ""), cb, HttpTaskFactory.REQUEST_REGISTER)).data;
		MPApplication.appContext.login(h.user, h.synList);
		return h.user.userid;
	}

	/**
	 * Returns the whole Result so a caller can check the error text. Only a successful login
	 * updates appContext, so after a rejected password the previous state, here logged out, stays.
	 */
	private static AppRun.Result<AbsTaskHandler> signIn(String name, String pass) {
		AppRun.Result<AbsTaskHandler> r = AppRun.call(cb -> new UsrLogic().login(new LoginParams(name, pass), cb,
				HttpTaskFactory.REQUEST_LOGIN));
		if (r.data != null)
			MPApplication.appContext.login(((LoginHander) r.data).user, ((LoginHander) r.data).synList);
		return r;
	}

	@Test
	public void profileAndAvatarChangedThenRead() throws Exception {
		String id = register("pf" + System.nanoTime());
		ChangePersonalInfoParams p = new ChangePersonalInfoParams();
		// Adding the user id makes the name unique, so the read-back can only match this user's
		// own write.
		p.realName = "赵六" + id;
		p.gender = "女";
		p.constellationId = "6";
		p.birth = "1991-02-03";
		// The profile is written with a city id and must be read back as that city's name, "2"
		// turning into 上海.
		p.cityId = "2";
		p.phone = "13512345678";
		p.eamil = "pf" + id + "@ex.com";
		assertEquals("个人资料修改成功！", AppRun.<String>call(cb -> logic.changePersonalInfo(cb, p)).data);
		// An 8x8 PNG written to a temp file gives uploadImage the path of a real image file.
		File f = File.createTempFile("head", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ChangeHeadInfo head = AppRun.<ChangeHeadInfo>call(cb -> logic.uploadImage(cb, f.getPath())).data;
		assertEquals("头像上传成功！", head.desc);
		UserInfo u = AppRun.<UserInfo>call(cb -> logic.getInfoByUserId(id, cb)).data;
		assertEquals(p.realName, u.realName);
		assertEquals("女", u.gender);
		assertEquals("6", u.constellationId);
		assertEquals("上海", u.cityName);
		assertEquals("13512345678", u.phone);
		assertEquals(p.eamil, u.eamil);
		// The image URL returned by the upload must be the one the profile reports afterwards.
		assertEquals(head.image_url, u.image);
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndThenSignsIn() {
		String name = "pw" + System.nanoTime();
		register(name);
		// A wrong old password comes back through onError and leaves the password unchanged, so
		// the next call can still give abc123.
		assertEquals("原密码错误！", AppRun.<String>call(cb -> logic.changePasswork(cb, "nope12", "newpass1")).error);
		assertEquals("密码修改成功！", AppRun.<String>call(cb -> logic.changePasswork(cb, "abc123", "newpass1")).data);
		// Logging out makes signIn test the credentials from scratch rather than reuse the current
		// session.
		MPApplication.appContext.logout();
		assertEquals("用户名或密码错误！", signIn(name, "abc123").error);
		assertEquals(name, ((LoginHander) signIn(name, "newpass1").data).user.username);
	}

	@Test
	public void lettersAndSystemMessagesSentReadAndDeleted() {
		String b = "lb" + System.nanoTime();
		String idB = register(b);
		// the welcome message that registering leaves
		BaseListInfo<MessageInfo> msgs = AppRun.<BaseListInfo<MessageInfo>>call(cb -> logic.getMessageInfo(cb, 0)).data;
		assertEquals(1, msgs.size());
		assertTrue(msgs.get(0).info.contains("注册赠送50积分"));
		assertEquals("删除成功！", AppRun.<String>call(cb -> logic.delSysMessage(msgs.get(0).id, cb)).data);
		assertEquals(0, AppRun.<BaseListInfo<MessageInfo>>call(cb -> logic.getMessageInfo(cb, 0)).data.size());
		assertFalse(AppRun.<String>call(cb -> logic.delSysMessage(msgs.get(0).id, cb)).error.isEmpty());
		PrivateLetterParams pl = new PrivateLetterParams();
		pl.to_user_id = "2"; // xiaoming takes letters from all
		pl.info = "你好 " + b;
		assertEquals("私信已发送！", AppRun.<String>call(cb -> new UsrLogic().sendMsg(pl, cb)).data);
		// Switching to xiaoming as the recipient. q.user_id = idB limits the letters to those from
		// b, so exactly one is expected.
		signIn("xiaoming", "123456");
		GetPrivateLetterListParams q = new GetPrivateLetterListParams();
		q.user_id = idB;
		BaseListInfo<PrivateLetterInfo> got = AppRun.<BaseListInfo<PrivateLetterInfo>>call(cb -> logic.getPrivateLetter(cb, q)).data;
		assertEquals(1, got.size());
		assertEquals(pl.info, got.get(0).info);
		assertEquals(b, got.get(0).user_name);
		// The delete's own result is not checked. The empty listing that follows shows that it
		// worked.
		AppRun.<String>call(cb -> logic.delPersonalMessage(got.get(0).id, cb));
		assertEquals(0, AppRun.<BaseListInfo<PrivateLetterInfo>>call(cb -> logic.getPrivateLetter(cb, q)).data.size());
	}
}
