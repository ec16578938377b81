/*
 * Follows the bulletins path from the merchant's home. A real touch on the 公告 menu cell opens the
 * bulletin list, its first item the detail, and the detail's comment item the remark list, where a
 * new remark is posted through a dialog. The demo user is signed in before the home is built, so
 * the whole path runs as that user. The posted remark must appear in the list, and again in a
 * remark list opened afresh from the detail.
 */
package com.ralvitor.maapin.bulletin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.MaapinLauncherNew;

@RunWith(RobolectricTestRunner.class)
public class BulletinsFromHomeTest {
	@Before
	public void setUp() {
		AppRun.startBackend();
		MPApplication.clientDetail = null;
	}

	@Test
	public void bulletinMenuListDetailAndPostingARemark() {
		AppRun.login("demo", "123456");
		MaapinLauncherNew home = Robolectric.buildActivity(MaapinLauncherNew.class).setup().get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(home).contains("最新公告"), 20000));
		ViewGroup menus = home.findViewById(R.id.menu_linear1);
		Rect cell = new Rect(); // a finger on the middle of the 公告 cell
		assertTrue(menus.getChildAt(0).getGlobalVisibleRect(cell));
		// AppRun.tap sends the touch through the activity at the cell's centre. The started
		// activity is awaited with peekNextStartedActivity, which leaves the intent for follow to
		// take.
		AppRun.tap(home, cell.exactCenterX(), cell.exactCenterY());
		assertTrue(AppRun.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
		BulletinsListSkinAct list = AppRun.follow(home, BulletinsListSkinAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(list).contains("节假日营业时间调整"), 20000));
		ListView lv = list.findViewById(R.id.list);
		lv.performItemClick(null, 0, 0);
		BulletinDetailAct detail = AppRun.follow(list, BulletinDetailAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains("春笋、香椿、河虾"), 20000));
		detail.findViewById(R.id.comment_item).performClick();
		BulletinRemarkListAct remarks = AppRun.follow(detail, BulletinRemarkListAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(remarks).contains("香椿炒蛋什么时候有"), 20000));

		// System.nanoTime makes the text differ between runs, so a remark kept from an earlier run
		// cannot satisfy the checks.
		String mine = "公告点评" + System.nanoTime() + "，春笋很新鲜";
		remarks.findViewById(R.id.btnComm).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// getTitle returns a CharSequence, so the title is compared with contentEquals rather than
		// equals.
		assertTrue("公告点评".contentEquals(shadowOf(d).getTitle()));
		((EditText) d.findViewById(R.id.input_text)).setText(mine);
		d.findViewById(R.id.btn_commit).performClick();
		// If the remark never shows, the failure message is the remark list's shown text.
		assertTrue(AppRun.texts(remarks), AppRun.runUntil(() -> AppRun.texts(remarks).contains(mine), 20000));
		// stored: the remark list opened again from the detail shows it
		detail.findViewById(R.id.comment_item).performClick();
		BulletinRemarkListAct again = AppRun.follow(detail, BulletinRemarkListAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(again).contains(mine), 20000));
	}
}
