/*
 * Sends AbsLogic requests for SNS sync, phone binding and feedback to the local backend, each test
 * starting logged out and then registering a new user. register stores the reply's user and sync
 * list through appContext.login, and signIn fetches a fresh login reply so the sync state can be
 * read again after each change.
 */
package com.ralvitor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.params.LoginParams;
import com.ralvitor.http.params.RegParams;
import com.ralvitor.http.params.SynchroParams;
import com.ralvitor.http.params.UserBindParams;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.parsers.LoginHander;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.http.parsers.UserBindHandler;
import com.ralvitor.http.parsers.UserFeedbackHandler;
import com.ralvitor.http.parsers.UserRegisterHandler;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.AppRun;

@RunWith(RobolectricTestRunner.class)
public class AbsLogicTest {

	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.appContext.logout();
	}

	/**
	 * The password is the same abc123 that register sets.
	 */
	private static LoginHander signIn(String name) {
		return (LoginHander) AppRun.<AbsTaskHandler>call(cb -> new UsrLogic().login(new LoginParams(name, "abc123"), cb,
				HttpTaskFactory.REQUEST_LOGIN)).data;
	}

	private static void register(String name) {
		UserRegisterHandler h = (UserRegisterHandler) AppRun.<AbsTaskHandler>call(cb -> new UsrLogic().register(
				new RegParams(name, "abc123", name + "@ex.com", ""), cb, HttpTaskFactory.REQUEST_REGISTER)).data;
		// Logging in locally makes the following calls run as the new user.
		MPApplication.appContext.login(h.user, h.synList);
	}

	@Test
	public void snsBindingIsInTheNextLoginAndCancelRemovesIt() {
		// nanoTime makes the name unique, so each run registers a new account.
		String name = "sy" + System.nanoTime();
		register(name);
		SynchroParams p = new SynchroParams();
		p.sns = "tencent";
		p.mail = "me@qq.example";
		p.pass = "secret";
		ResultHandler r = (ResultHandler) AppRun.<AbsTaskHandler>call(cb -> new AbsLogic(p, cb, HttpTaskFactory.REQUEST_SYN_WITH_SNS)).data;
		assertEquals("已同步到腾讯微博", r.desc);
		// The tencent binding appears as state "1" at index 1 of the next login's sync list.
		assertEquals("1", signIn(name).synList.get(1).state);
		// The same params with isActive false cancel the binding, which then reads "0".
		p.isActive = false;
		AppRun.<AbsTaskHandler>call(cb -> new AbsLogic(p, cb, HttpTaskFactory.REQUEST_SYN_WITH_SNS));
		assertEquals("0", signIn(name).synList.get(1).state);
	}

	@Test
	public void phoneCodeThenBindAndFeedback() {
		register("ph" + System.nanoTime());
		UserBindHandler sent = (UserBindHandler) AppRun.<AbsTaskHandler>call(cb -> new AbsLogic(new UserBindParams("13611112222", ""), cb,
				HttpTaskFactory.REQUEST_SEND_CODE)).data;
		assertEquals("0", sent.flg);
		// Takes the digits after "验证码：" from the reply; if the pattern is missing, replaceAll
		// leaves the whole text unchanged.
		String code = sent.desc.replaceAll(".*验证码：(\\d+).*", "$1");
		// The wrong code "000000" must fail with flg "1" before the real code succeeds.
		UserBindHandler wrong = (UserBindHandler) AppRun.<AbsTaskHandler>call(cb -> new AbsLogic(new UserBindParams("13611112222", "000000"),
				cb, HttpTaskFactory.REQUEST_BIND_USER)).data;
		assertEquals("1", wrong.flg);
		UserBindHandler bound = (UserBindHandler) AppRun.<AbsTaskHandler>call(cb -> new AbsLogic(new UserBindParams("13611112222", code),
				cb, HttpTaskFactory.REQUEST_BIND_USER)).data;
		assertEquals("手机号码 13611112222 绑定成功！", bound.desc);
		// Feedback is passed as a content and contact String pair instead of a params object.
		UserFeedbackHandler fb = (UserFeedbackHandler) AppRun.<AbsTaskHandler>call(cb -> new AbsLogic(new String[] { "很好用", "demo@example.com" },
				cb, HttpTaskFactory.REQUEST_USER_FEEDBACK)).data;
		assertEquals("感谢您的反馈，我们会尽快处理！", fb.desc);
		// Empty content comes back as error text, not data.
		assertTrue(AppRun.<AbsTaskHandler>call(cb -> new AbsLogic(new String[] { "", "" }, cb, HttpTaskFactory.REQUEST_USER_FEEDBACK)).error
				.contains("请输入反馈内容"));
	}
}
