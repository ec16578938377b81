/*
 * Robolectric tests of the settings list: which row opens which screen, signed in or out, plus
 * sign-out, the update check and feedback. setUp logs out first, so each test starts signed out
 * and signs in only where it needs to. row clicks a list position, and next returns the class of
 * the next started activity, or null. Because next consumes the intent, each row check reads only
 * the screen its own click started.
 */
package com.ralvitor.maapin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.About;
import com.ralvitor.maapin.base.SetMyLocAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.maapin.settings.friends.InviteFriendsMainAct;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingActTest {

	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.appContext.logout();
	}

	private static SettingAct open() {
		return Robolectric.buildActivity(SettingAct.class).setup().get();
	}

	private static void row(Activity act, int pos) {
		shadowOf((ListView) act.findViewById(R.id.list)).performItemClick(pos);
	}

	private static String next(Activity act) {
		Intent it = shadowOf(act).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so a second call sees only later
		// starts.
		return it == null ? null : it.getComponent().getClassName();
	}

	@Test
	public void rowsOpenTheirScreensAndFeedbackNeedsSignIn() {
		SettingAct act = open();
		String shown = AppRun.texts(act);
		for (String s : new String[] { "登录/注册", "邀请好友", "帮助", "注销", "意见反馈", "关于", "检查更新", "设置我的位置" })
			assertTrue(s + " not in " + shown, shown.contains(s));
		// Signed out, row 4 opens LoginAct and row 3 only shows the 您没有登陆 toast.
		row(act, 4);
		assertEquals(LoginAct.class.getName(), next(act));
		row(act, 3);
		assertEquals("您没有登陆", ShadowToast.getTextOfLatestToast());
		AppRun.login("demo", "123456");
		// After sign-in, rows 1, 4, 5 and 7 open the screens at the same index in screens; row 4
		// now opens feedback instead of login.
		int[] rows = { 1, 4, 5, 7 };
		Class<?>[] screens = { InviteFriendsMainAct.class, FeedBackAct.class, About.class, SetMyLocAct.class };
		for (int i = 0; i < rows.length; i++) {
			row(act, rows[i]);
			assertEquals(screens[i].getName(), next(act));
		}
		row(act, 2);
		HelpAct help = AppRun.follow(act, HelpAct.class);
		assertFalse(AppRun.texts(help).isEmpty());
	}

	@Test
	public void loginRowWhenSignedInAsksThenSignsOut() {
		AppRun.login("demo", "123456");
		// Waits until the user's real name has loaded, since the dialog message below includes it.
		assertTrue(AppRun.runUntil(() -> "王小明".equals(MPApplication.user.realName), 20000));
		SettingAct act = open();
		row(act, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("您已作为王小明 登陆"));
		// Confirming the dialog must sign the user out and then open LoginAct.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.runUntil(() -> !MPApplication.isLogin(), 5000));
		assertEquals(LoginAct.class.getName(), next(act));
	}

	@Test
	public void checkUpdateOpensUpdateActThatDownloadsAndInstalls() throws Exception {
		// Gets a Backend on the port taken from server_url, so the test can change what it
		// answers.
		Backend b = Backend.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
		Field f = HttpTaskFactory.class.getDeclaredField("notified");
		// notified is a static field, so it is set with a null target.
		f.setAccessible(true);
		f.set(null, true); // the prompt on any reply was shown already
		b.set("latest_version", "2.1.0.0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card
		try {
			SettingAct act = open();
			row(act, 6);
			// peekNextStartedActivity leaves the intent in place, so follow can still take it on
			// the next line.
			assertTrue(AppRun.runUntil(() -> shadowOf(act).peekNextStartedActivity() != null, 20000));
			UpdateAct upd = AppRun.follow(act, UpdateAct.class);
			assertTrue(AppRun.texts(upd).contains("新版本：优化了首页加载速度"));
			upd.findViewById(R.id.btnUpdate).performClick();
			assertTrue(AppRun.runUntil(() -> shadowOf(upd).peekNextStartedActivity() != null, 20000));
			Intent install = shadowOf(upd).getNextStartedActivity();
			// Installing is an ACTION_VIEW intent with the APK MIME type on a file whose path ends
			// in /maapin/maapin.apk.
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(install.getData().getPath().endsWith("/maapin/maapin.apk"));
		} finally {
			b.set("latest_version", "2.0.0.0");
		}
	}

	@Test
	public void feedbackFromSettingsIsSent() {
		AppRun.login("demo", "123456");
		SettingAct act = open();
		row(act, 4);
		FeedBackAct fb = AppRun.follow(act, FeedBackAct.class);
		fb.findViewById(R.id.btnSub).performClick();
		// An empty submit puts an error on the message field instead of sending.
		assertEquals("请输入反馈信息", ((EditText) fb.findViewById(R.id.editMsg)).getError().toString());
		((EditText) fb.findViewById(R.id.editMsg)).setText("希望增加夜间模式");
		fb.findViewById(R.id.btnSub).performClick();
		assertTrue(AppRun.runUntil(fb::isFinishing, 20000));
		// After a non-empty submit, the screen finishes and a thank-you toast is shown.
		assertEquals("感谢您的反馈，我们会尽快处理！", ShadowToast.getTextOfLatestToast());
	}
}
