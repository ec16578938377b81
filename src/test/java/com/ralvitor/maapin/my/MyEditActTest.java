/*
 * Covers MyEditAct, the profile editor, against the backend. The first test registers a fresh user
 * named with a timestamp so each run edits its own account, sets phone, email and city through
 * MyLogic, then logs in again so the app holds the full profile. It changes only the nickname on
 * screen and reads the user back to check the other fields kept their values, then uploads an
 * avatar from a gallery result carrying a bitmap. The second test returns a gallery result with
 * only a content URI and checks that nothing is uploaded and the editor stays open.
 */
package com.ralvitor.maapin.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.ChangePersonalInfoParams;
import com.ralvitor.http.params.RegParams;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.parsers.UserRegisterHandler;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class MyEditActTest {

	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.appContext.logout();
	}

	@Test
	public void signedInUserEditsNicknameKeepsTheRestAndUploadsAvatar() {
		String name = "ed" + System.nanoTime();
		// Registration yields a UserRegisterHandler whose user and synList feed the login on the
		// next line.
		UserRegisterHandler h = (UserRegisterHandler) AppRun.<AbsTaskHandler>call(cb -> new UsrLogic().register(
				new RegParams(name, "abc123", name + "@ex.com", ""), cb, HttpTaskFactory.REQUEST_REGISTER)).data;
		MPApplication.appContext.login(h.user, h.synList);
		ChangePersonalInfoParams p = new ChangePersonalInfoParams();
		p.phone = "13566667777";
		p.eamil = name + "@ex.com";
		// City "1" is read back as 北京 further down.
		p.cityId = "1";
		AppRun.<String>call(cb -> new MyLogic().changePersonalInfo(cb, p));
		MPApplication.appContext.logout();
		// Logging in again makes the app load the profile that now holds the new phone.
		AppRun.login(name, "abc123");
		assertTrue(AppRun.runUntil(() -> "13566667777".equals(MPApplication.user.phone), 20000)); // the full profile follows

		MyMapingAct my = Robolectric.buildActivity(MyMapingAct.class).setup().get();
		my.findViewById(R.id.my_modify).performClick();
		// my_modify on the personal centre opens the editor.
		Activity edit = AppRun.follow(my, MyEditAct.class);
		((EditText) edit.findViewById(R.id.edit_nickname)).setText("新昵称" + name);
		edit.findViewById(R.id.btn_commit).performClick();
		// The editor finishes only once the save is done, so the read below sees the change.
		assertTrue(AppRun.runUntil(edit::isFinishing, 20000));
		assertEquals("个人资料修改成功！", ShadowToast.getTextOfLatestToast());
		// Read from the server, not from the app's copy, so this checks what was stored.
		UserInfo u = AppRun.<UserInfo>call(cb -> new MyLogic().getInfoByUserId(h.user.userid, cb)).data;
		assertEquals("新昵称" + name, u.realName);
		assertEquals("13566667777", u.phone);
		assertEquals("北京", u.cityName);

		// A second editor with no extras fills its fields from the current profile, including the
		// saved phone.
		Activity edit2 = Robolectric.buildActivity(MyEditAct.class).setup().get();
		assertEquals("13566667777", ((TextView) edit2.findViewById(R.id.edit_phone)).getText().toString());
		edit2.findViewById(R.id.my_icon_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 去图片库
		Intent pick = shadowOf(edit2).getNextStartedActivityForResult().intent;
		// The picked image arrives as a bitmap under "data"; the upload is made from it.
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
		shadowOf(edit2).receiveResult(pick, Activity.RESULT_OK, data);
		assertTrue(AppRun.runUntil(() -> "头像上传成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		String img = AppRun.<UserInfo>call(cb -> new MyLogic().getInfoByUserId(h.user.userid, cb)).data.image;
		// The stored image path must point at the server's upload directory.
		assertTrue(img, img.contains("/img/up"));
	}

	@Test
	public void galleryPickThatCannotBeReadChangesNothing() {
		AppRun.login("demo", "123456");
		Activity edit = Robolectric.buildActivity(MyEditAct.class).setup().get();
		edit.findViewById(R.id.my_icon_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 去图片库
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		Intent data = new Intent().setData(Uri.parse("content://media/external/images/media/42")); // no crop, and no file behind it
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, data);
		// The condition never holds, so this only gives the result handling 500 ms.
		AppRun.runUntil(() -> false, 500);
		assertFalse(edit.isFinishing());
		// String.valueOf turns a missing toast into "null", so the check holds when no toast was
		// shown.
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("头像")); // nothing was uploaded
	}
}
