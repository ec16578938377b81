/*
 * Tests the sync screen, which lists social accounts to bind and has a privacy tab. newUser
 * registers a fresh account through LoginAct, so no account starts bound. The main test binds the
 * first entry and unbinds it, then signs in again to see that the off state is still read back. It
 * then changes one privacy scope and fetches it through UsrLogic. setUp signs out first, which the
 * other test relies on: SyncAct then finishes at once and opens LoginAct.
 */
package com.ralvitor.maapin.settings.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.MyPrivicyInfo;
import com.ralvitor.http.params.SetMyPrivicyParams.Scope;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.settings.account.LoginAct;

@RunWith(RobolectricTestRunner.class)
public class SyncActTest {

	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.appContext.logout();
	}

	/** A new user, signed in through the register form; its name (password abc123). */
	private static String newUser() {
		LoginAct act = Robolectric.buildActivity(LoginAct.class).setup().get();
		String name = "sn" + System.nanoTime();
		((EditText) act.findViewById(R.id.edit_uid)).setText(name);
		((EditText) act.findViewById(R.id.edit_pass)).setText("abc123");
		act.findViewById(R.id.ln_regedit).performClick();
		((EditText) act.findViewById(R.id.edit_mail)).setText(name + "@ex.com");
		act.findViewById(R.id.btn_regedit).performClick();
		// Success is judged by isLogin alone, not by any toast.
		assertTrue(AppRun.runUntil(MPApplication::isLogin, 20000));
		return name;
	}

	@Test
	public void notSignedInGoesToLogin() {
		SyncAct act = Robolectric.buildActivity(SyncAct.class).setup().get();
		// With no session, SyncAct is already finishing right after setup. AppRun.follow then
		// follows the intent it started to LoginAct.
		assertTrue(act.isFinishing());
		AppRun.follow(act, LoginAct.class);
	}

	@Test
	public void bindSinaThenSetPrivacy() {
		String name = newUser();
		SyncAct act = Robolectric.buildActivity(SyncAct.class).setup().get();
		assertTrue(AppRun.texts(act).contains("新浪微博"));
		// Item 0 is the 新浪微博 entry. Its dialog takes account and password, and the bind counts as
		// done once the first sync entry's state reads "1".
		shadowOf((ListView) act.findViewById(R.id.list)).performItemClick(0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.uname)).setText("me@sina.example");
		((TextView) d.findViewById(R.id.pass)).setText("pw");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.runUntil(() -> "1".equals(MPApplication.appContext.getSynList().get(0).state), 20000));
		// turned off, it stays off after signing in again
		shadowOf((ListView) act.findViewById(R.id.list)).performItemClick(0);
		assertTrue(AppRun.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
		MPApplication.appContext.logout();
		AppRun.login(name, "abc123");
		// The state is read after logout and a new login, so "0" here means the off setting
		// outlived the old session.
		assertEquals("0", MPApplication.appContext.getSynList().get(0).state);

		act.findViewById(R.id.tabPrivacy).performClick();
		ListView list = (ListView) act.findViewById(R.id.list);
		// The ps view stops being VISIBLE once the privacy settings have loaded, and only then is
		// an item clicked.
		assertTrue(AppRun.runUntil(() -> act.findViewById(R.id.ps).getVisibility() != android.view.View.VISIBLE, 20000)); // privacy loaded
		shadowOf(list).performItemClick(2); // mailbox
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog from d shows that the mailbox click opened its own chooser.
		assertTrue(choose != d);
		// Choice index 2 is the 自己可见 scope, which is read back below as Scope.self.
		shadowOf(choose).clickOnItem(2); // 自己可见
		assertTrue(AppRun.runUntil(() -> "隐私设置已保存！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// The saved scope is fetched again through UsrLogic.getPrivicy rather than read from the
		// screen.
		MyPrivicyInfo p = AppRun.<MyPrivicyInfo>call(cb -> new UsrLogic().getPrivicy(cb)).data;
		assertEquals(Scope.self, p.mailBox);
	}
}
