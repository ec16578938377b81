/*
 * Tests UsrLogic's register, login, friend and privacy flows against the backend, with MyLogic for
 * messages and friend replies and AbsLogic for the privacy write. register leaves the new user
 * signed in, and signIn switches the signed-in user. Calls are therefore made as whoever was set
 * in MPApplication.appContext last, and the order of register and signIn calls decides who sends,
 * receives and answers each request.
 */
package com.ralvitor.logic.usr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.info.MessageInfo;
import com.ralvitor.http.info.MyPrivicyInfo;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.LoginParams;
import com.ralvitor.http.params.RegParams;
import com.ralvitor.http.params.SetMyPrivicyParams.Scope;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.parsers.LoginHander;
import com.ralvitor.http.parsers.UserRegisterHandler;
import com.ralvitor.logic.AbsLogic;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.AppRun.Result;

@RunWith(RobolectricTestRunner.class)
public class UsrLogicTest {
	private final UsrLogic logic = new UsrLogic();

	@Before
	public void setUp() {
		AppRun.startBackend();
		// appContext is static and shared across tests, so each test starts logged out.
		MPApplication.appContext.logout();
	}

	/** Registers a new user (signed in afterwards) and returns its id. */
	static String register(String name) {
		Result<AbsTaskHandler> r = AppRun.call(cb -> new UsrLogic().register(new RegParams(name, "abc123", name + "@ex.com", ""), cb,
				HttpTaskFactory.REQUEST_REGISTER));
		UserRegisterHandler h = (UserRegisterHandler) r.data;
		MPApplication.appContext.login(h.user, h.synList);
		return h.user.userid;
	}

	static void signIn(String name, String pass) {
		Result<AbsTaskHandler> r = AppRun.call(cb -> new UsrLogic().login(new LoginParams(name, pass), cb, HttpTaskFactory.REQUEST_LOGIN));
		// No error check here: a rejected login leaves data null, and h.user then throws, failing
		// the test at this point.
		LoginHander h = (LoginHander) r.data;
		MPApplication.appContext.login(h.user, h.synList);
	}

	@Test
	public void registerLoginAndWrongPassword() {
		String name = "acc" + System.nanoTime();
		String id = register(name);
		// Logging out makes the login below go through the credentials rather than an existing
		// session.
		MPApplication.appContext.logout();
		LoginHander h = (LoginHander) AppRun.<AbsTaskHandler>call(cb -> logic.login(new LoginParams(name, "abc123"), cb,
				HttpTaskFactory.REQUEST_LOGIN)).data;
		assertEquals(id, h.user.userid);
		assertEquals(name, h.user.username);
		// A new account's sync list starts with a sina entry in state "0".
		assertEquals("sina", h.synList.get(0).sns);
		assertEquals("0", h.synList.get(0).state);
		assertEquals("用户名或密码错误！", AppRun.<AbsTaskHandler>call(cb -> logic.login(new LoginParams(name, "wrong1"), cb,
				HttpTaskFactory.REQUEST_LOGIN)).error);
		// A taken username is refused even when the email differs.
		assertEquals("该用户名已被注册！", AppRun.<AbsTaskHandler>call(cb -> logic.register(new RegParams(name, "abc123", "x@ex.com", ""),
				cb, HttpTaskFactory.REQUEST_REGISTER)).error);
	}

	@Test
	public void friendAskedAgreedIsInBothListsRefusedAndDeletedAreNot() {
		// Friend requests are sent by whoever registered last. b sends the first one after its own
		// registration, and c sends the second after registering.
		String a = "fa" + System.nanoTime(), b = "fb" + System.nanoTime(), c = "fc" + System.nanoTime();
		String idA = register(a), idB = register(b);
		assertEquals("好友请求已发送！", AppRun.<String>call(cb -> logic.addFriend(idA, cb)).data);
		String idC = register(c);
		AppRun.<String>call(cb -> logic.addFriend(idA, cb));
		// Signing in as a shows both incoming requests among a's system messages.
		signIn(a, "abc123");
		BaseListInfo<MessageInfo> msgs = AppRun.<BaseListInfo<MessageInfo>>call(cb -> new MyLogic().getMessageInfo(cb, 0)).data;
		assertTrue(names(msgs).contains(c + " 请求加您为好友"));
		// a accepts b and refuses c, so only b may appear in a's list.
		AppRun.<String>call(cb -> new MyLogic().handleFriendRequest(cb, idB, true));
		AppRun.<String>call(cb -> new MyLogic().handleFriendRequest(cb, idC, false));
		assertEquals("[" + idB + "]", ids(idA));
		signIn(b, "abc123");
		// The friendship shows from b's side too.
		assertEquals("[" + idA + "]", ids(idB));
		assertEquals("已删除好友 " + a + "。", AppRun.<String>call(cb -> logic.delFriend(idA, cb)).data);
		// After b deletes a, b's list is empty. Deleting again fails with the not-a-friend error.
		assertEquals("[]", ids(idB));
		assertEquals("对方不是您的好友！", AppRun.<String>call(cb -> logic.delFriend(idA, cb)).error);
	}

	/**
	 * Lists the friends of uid, starting at 0, as ArrayList.toString renders their ids, for
	 * example "[12]" or "[]" for none.
	 */
	private String ids(String uid) {
		ArrayList<UserInfo> l = AppRun.<ArrayList<UserInfo>>call(cb -> logic.getFriendList(uid, cb, 0)).data;
		ArrayList<String> s = new ArrayList<String>();
		for (UserInfo u : l)
			s.add(u.userid);
		return s.toString();
	}

	/**
	 * One message text per line, so contains can look for a single message in the list.
	 */
	private static String names(BaseListInfo<MessageInfo> l) {
		StringBuilder sb = new StringBuilder();
		for (MessageInfo m : l)
			sb.append(m.info).append('\n');
		return sb.toString();
	}

	@Test
	public void privacySetThenGet() {
		register("pv" + System.nanoTime());
		// A freshly registered user's mailbox scope must be friend.
		MyPrivicyInfo p = AppRun.<MyPrivicyInfo>call(cb -> logic.getPrivicy(cb)).data;
		assertEquals(Scope.friend, p.mailBox);
		p.mailBox = Scope.self;
		p.footPrint = Scope.all;
		// The edited info object is passed as the request parameters of REQUEST_SET_MY_PRIVICY
		// through AbsLogic. A null error counts as success.
		Result<AbsTaskHandler> set = AppRun.call(cb -> new AbsLogic(p, cb, HttpTaskFactory.REQUEST_SET_MY_PRIVICY));
		assertEquals(null, set.error);
		MyPrivicyInfo q = AppRun.<MyPrivicyInfo>call(cb -> logic.getPrivicy(cb)).data;
		assertEquals(Scope.self, q.mailBox);
		assertEquals(Scope.all, q.footPrint);
		// personal was not touched, so it must keep its friend scope.
		assertEquals(Scope.friend, q.personal);
	}
}
