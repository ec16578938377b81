/*
 * Drives the login screen under Robolectric. Each test builds a LoginAct, types into its fields
 * and clicks its buttons, then polls with AppRun.runUntil until a toast, a finish or a sign-in
 * shows the answer. setUp runs AppRun.startBackend and logs out before every test, so each test
 * starts signed out. The type helper builds a fresh activity for each attempt, and the register
 * test makes its user name from System.nanoTime so the name differs on every run.
 */
package com.ralvitor.maapin.settings.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.appContext.logout();
	}

	private static LoginAct type(String uid, String pass) {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be found before any text is set.
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.edit_uid)).setText(uid);
		((EditText) act.findViewById(R.id.edit_pass)).setText(pass);
		return act;
	}

	/** Sign-in shows its own fields and buttons, register its own: the other state's group is gone. */
	@Test
	public void signInAndRegisterEachShowTheirOwnFields() {
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		int[] both = { R.id.edit_uid, R.id.edit_pass };
		int[] signIn = { R.id.btn_login, R.id.ln_regedit };
		int[] reg = { R.id.edit_mail, R.id.btn_regedit };
		// With no click yet the screen is in sign-in mode. isShown also checks every ancestor, so
		// the mail field and register button read as not shown because their group lay_reg is
		// GONE.
		shown(act, true, both, signIn);
		shown(act, false, reg);
		assertEquals(View.GONE, act.findViewById(R.id.lay_reg).getVisibility());
		// Clicking the register link flips the two modes: afterwards the register views are shown
		// and the sign-in group lay_login is GONE.
		act.findViewById(R.id.ln_regedit).performClick();
		shown(act, true, both, reg);
		shown(act, false, signIn);
		assertEquals(View.GONE, act.findViewById(R.id.lay_login).getVisibility());
	}

	private static void shown(LoginAct act, boolean expected, int[]... groups) {
		for (int[] ids : groups) {
			for (int id : ids) {
				// The resource entry name is the assertion message, so a failure names the view,
				// e.g. edit_mail.
				assertEquals(act.getResources().getResourceEntryName(id), expected, act.findViewById(id).isShown());
			}
		}
	}

	@Test
	public void signInAndWrongPasswordShowsTheServersText() {
		// After the exact error toast is seen within 20 s, a wrong password must leave the user
		// signed out and the activity open.
		LoginAct bad = type("demo", "wrong12");
		bad.findViewById(R.id.btn_login).performClick();
		assertTrue(AppRun.runUntil(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertFalse(MPApplication.isLogin());
		assertFalse(bad.isFinishing());

		// A second, fresh activity signs the same user in. Success finishes it and fills the user
		// id, the user name and the first sync entry.
		LoginAct act = type("demo", "123456");
		act.findViewById(R.id.btn_login).performClick();
		assertTrue(AppRun.runUntil(act::isFinishing, 20000));
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", MPApplication.appContext.userId);
		assertEquals("demo", MPApplication.user.username);
		assertEquals("sina", MPApplication.appContext.getSynList().get(0).sns);
	}

	@Test
	public void registerANewUserSignsIn() {
		String name = "reg" + System.nanoTime();
		LoginAct act = type(name, "abc123");
		act.findViewById(R.id.ln_regedit).performClick();
		assertTrue(AppRun.texts(act).contains(act.getString(R.string.title_user_reg)));
		((EditText) act.findViewById(R.id.edit_mail)).setText("bad-mail");
		// The mail error is checked at once, without runUntil, so it must be set during the click
		// itself.
		act.findViewById(R.id.btn_regedit).performClick();
		assertEquals("请输正确的邮箱帐号", ((EditText) act.findViewById(R.id.edit_mail)).getError().toString());
		((EditText) act.findViewById(R.id.edit_mail)).setText(name + "@ex.com");
		act.findViewById(R.id.btn_regedit).performClick();
		assertTrue(AppRun.runUntil(act::isFinishing, 20000));
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(name, MPApplication.user.username);
		// Only that some user id was set is checked, not its value.
		assertFalse(MPApplication.appContext.userId.isEmpty());
	}
}
