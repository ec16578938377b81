/*
 * Walks the phone-binding screen through its two steps. The bind button starts disabled, and a
 * malformed number is refused with an error on the phone field. A valid send enables binding once
 * the answer arrives. The code is then read back from the latest toast, typed in and bound, and
 * success is the confirmation toast naming the number.
 */
package com.ralvitor.maapin.settings.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class UserBindActTest {

	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.appContext.logout();
	}

	@Test
	public void sendCodeThenBindPhone() {
		UserBindAct act = Robolectric.buildActivity(UserBindAct.class).setup().get();
		assertFalse(act.findViewById(R.id.btnBind).isEnabled());
		((EditText) act.findViewById(R.id.editPhone)).setText("12345");
		act.findViewById(R.id.btnSend).performClick();
		assertEquals("请输入正确的手机号", ((EditText) act.findViewById(R.id.editPhone)).getError().toString());
		((EditText) act.findViewById(R.id.editPhone)).setText("13522223333");
		act.findViewById(R.id.btnSend).performClick();
		assertTrue(AppRun.runUntil(() -> act.findViewById(R.id.btnBind).isEnabled(), 20000));
		// The regex keeps only the digits after 验证码： and drops the rest of the toast; if the toast
		// lacks that pattern, replaceAll returns the whole text unchanged.
		String code = ShadowToast.getTextOfLatestToast().replaceAll(".*验证码：(\\d+).*", "$1");
		((EditText) act.findViewById(R.id.editCode)).setText(code);
		act.findViewById(R.id.btnBind).performClick();
		assertTrue(AppRun.runUntil(() -> "手机号码 13522223333 绑定成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
	}
}
