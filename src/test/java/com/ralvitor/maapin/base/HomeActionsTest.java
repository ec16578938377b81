/*
 * Drives the merchant's home screen MaapinLauncherNew under Robolectric against the backend that
 * AppRun.startBackend brings up, and checks where each of its controls leads. Every test starts
 * signed out with no cached client detail. Each builds the home through home(), which waits until
 * the 最新公告 block is on screen before anything is touched. Clicks are followed with AppRun.follow
 * or read off the started-activity queue. getNextStartedActivity removes the intent it returns, so
 * checks must take intents in the order the clicks made them. The menu helper finds a menu entry
 * by its label text and clicks it.
 */
package com.ralvitor.maapin.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.logic.LogoManager;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.bulletin.BulletinDetailAct;
import com.ralvitor.maapin.famous.FamousPromDetailTwoAct;
import com.ralvitor.maapin.goods.GoodsDetailTwoAct;
import com.ralvitor.maapin.goods.GoodsListSkinAct;
import com.ralvitor.maapin.groups.GroupsMain;
import com.ralvitor.maapin.insure.InsuranceMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.promotion.PromDetailTwoAct;
import com.ralvitor.maapin.promotion.PromotionsListSkinAct;
import com.ralvitor.maapin.search.ShopCommentAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.ImageManager;

/** The merchant's home (MaapinLauncherNew): start image, home blocks, menu, shop buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {
	/**
	 * Kept from home() so a test can drive the home's lifecycle later, as
	 * shopButtonsAndSignedInUserIcon does with pause and resume.
	 */
	private ActivityController<MaapinLauncherNew> ctl;

	@Before
	public void setUp() {
		AppRun.startBackend();
		// The cached client detail is dropped so the home loads the merchant afresh instead of
		// reusing one left by an earlier test.
		MPApplication.clientDetail = null;
		// Any session left from an earlier test is ended, so sign-in prompts and the sign-in
		// button appear as they do for a new user.
		if (MPApplication.isLogin()) {
			MPApplication.appContext.logout();
		}
	}

	private MaapinLauncherNew home() {
		// setup() runs create, start and resume, but the home fills in asynchronously. The wait
		// below polls up to 20 seconds for the 最新公告 text, so a slow or failed load fails the test
		// here rather than in a later lookup.
		ctl = Robolectric.buildActivity(MaapinLauncherNew.class).setup();
		MaapinLauncherNew home = ctl.get();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(home).contains("最新公告"), 20000));
		return home;
	}

	/** The menu entry whose label is name. */
	private static void menu(MaapinLauncherNew home, String name) {
		// Each child of menu_linear1 is one entry: child 1 holds the label and child 0 is the
		// clickable icon, so the label is matched and the icon clicked. The first match wins. A
		// label that no entry has ends the test with an AssertionError naming it.
		ViewGroup menus = home.findViewById(R.id.menu_linear1);
		for (int i = 0; i < menus.getChildCount(); i++) {
			ViewGroup m = (ViewGroup) menus.getChildAt(i);
			if (name.equals(((TextView) m.getChildAt(1)).getText().toString())) {
				m.getChildAt(0).performClick();
				return;
			}
		}
		throw new AssertionError("no menu " + name);
	}

	@Test
	public void startupImageOfTheMerchantIsSavedForTheNextStart() {
		// The saved startup image is deleted first, so the check below can only pass on a file
		// written during this run.
		new File(ImageManager.LOGO_IMAGE_PATH, "startup959.png").delete();
		home();
		LogoManager lm = new LogoManager();
		// Waits until LogoManager reports startup959.png as its saved name and the file has bytes.
		// Decoding it then shows the bytes form a readable image, and getBitmapForShow must also
		// return a bitmap.
		assertTrue(AppRun.runUntil(() -> "startup959.png".equals(lm.getSavedName())
				&& new File(ImageManager.LOGO_IMAGE_PATH, "startup959.png").length() > 0, 20000));
		assertNotNull(BitmapFactory.decodeFile(ImageManager.LOGO_IMAGE_PATH + "/startup959.png"));
		assertNotNull(lm.getBitmapForShow());
	}

	@Test
	public void homeBlocksOpenTheirItems() {
		MaapinLauncherNew home = home();
		// 最新焦点: a picture gallery without the focus' kind ("promotion") as caption
		String shown = AppRun.texts(home);
		assertTrue(shown.contains("最新焦点"));
		assertFalse(shown, shown.contains("promotion"));
		// b_area holds the home blocks by index: 1 is the focus gallery, 2 the promotions gallery,
		// 3 the goods container and 4 the bulletins. The height check shows the layout left room
		// for the last block.
		ViewGroup b = home.findViewById(R.id.b_area);
		assertTrue("the last block gets room on screen", b.getChildAt(4).getHeight() > 0);
		((AdapterView<?>) b.getChildAt(1).findViewById(R.id.gallery)).performItemClick(null, 0, 0);
		// performItemClick is given no view, a position and an id. Position 0 of the focus gallery
		// opens a famous-promotion detail, while position 1 of the promotions gallery opens a
		// promotion detail.
		FamousPromDetailTwoAct focus = AppRun.follow(home, FamousPromDetailTwoAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(focus).contains("午市套餐八折"), 20000));
		((AdapterView<?>) b.getChildAt(2).findViewById(R.id.gallery)).performItemClick(null, 1, 1);
		PromDetailTwoAct prom = AppRun.follow(home, PromDetailTwoAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(prom).contains("周末家庭套餐立减50元"), 20000));
		((ViewGroup) b.getChildAt(3).findViewById(R.id.container)).getChildAt(0).performClick();
		// The goods cell is not followed into an activity; its intent is read directly so the
		// serialized GoodInfo extra can be checked by name.
		Intent goods = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsDetailTwoAct.class.getName(), goods.getComponent().getClassName());
		assertEquals("松鼠桂鱼", ((GoodInfo) goods.getSerializableExtra("good")).name);
		// a bulletin cell and the link focus
		ViewGroup cells = (ViewGroup) ((ViewGroup) b.getChildAt(4).findViewById(R.id.container)).getChildAt(0);
		// The bulletin block's container holds a row of cells, and cell 1 of that row opens the
		// bulletin detail.
		cells.getChildAt(1).performClick();
		assertEquals(BulletinDetailAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		((AdapterView<?>) b.getChildAt(1).findViewById(R.id.gallery)).performItemClick(null, 3, 3);
		// Gallery position 3 is a link focus. The started intent wraps the browser intent under
		// EXTRA_INTENT, as a chooser does, and its data is the focus' web address.
		Intent link = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.example.com/weidaojiangnan", link.getDataString());
	}

	@Test
	public void menuOpensTheMerchantsLists() {
		MaapinLauncherNew home = home();
		// Each menu click is followed before the next one, so follow sees the activity that this
		// click started and not an earlier one.
		menu(home, "优惠");
		PromotionsListSkinAct proms = AppRun.follow(home, PromotionsListSkinAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(proms).contains("周末家庭套餐立减50元"), 20000));
		menu(home, "菜品");
		GoodsListSkinAct goods = AppRun.follow(home, GoodsListSkinAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(goods).contains("松鼠桂鱼"), 20000));
		menu(home, "保险");
		// The insurance screen receives the merchant id 959 as its bids extra.
		assertEquals("959", AppRun.follow(home, InsuranceMainAct.class).getIntent().getStringExtra("bids"));
		// 会员群 asks to sign in first, then joins the merchant's group
		menu(home, "会员群");
		// While signed out, the first click on 会员群 opens LoginAct. AppRun.login then signs the
		// demo user in, and the same entry is clicked again.
		AppRun.follow(home, LoginAct.class);
		AppRun.login("demo", "123456");
		menu(home, "会员群");
		// The group screen starts only after an asynchronous step, so the test polls with
		// peekNextStartedActivity, which leaves the intent in the queue for the read below.
		assertTrue(AppRun.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 20000));
		Intent group = shadowOf(home).getNextStartedActivity();
		assertEquals(GroupsMain.class.getName(), group.getComponent().getClassName());
		assertEquals("959", group.getStringExtra("poiId"));
		// a failed join shows its reason
		MPApplication.appContext.userId = "0"; // an account the backend doesn't know
		menu(home, "会员群");
		// The toast is polled because the answer for the unknown account arrives asynchronously.
		assertTrue(AppRun.runUntil(() -> "请先登录！".equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	@Test
	public void moreDialogListsTheClientsActions() {
		MaapinLauncherNew home = home();
		menu(home, "更多");
		// getLatestDialog returns the most recently shown dialog, so it is fetched again after the
		// second 更多 click before item 0, 登陆, is picked. Item 6 of the same list opens About.
		AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("登陆", more.getListView().getAdapter().getItem(0));
		shadowOf(more).clickOnItem(6);
		About about = AppRun.follow(home, About.class);
		assertTrue(AppRun.texts(about).contains("麦品网络科技有限公司"));
		menu(home, "更多");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppRun.follow(home, LoginAct.class);
	}

	@Test
	public void shopButtonsAndSignedInUserIcon() {
		MaapinLauncherNew home = home();
		assertTrue(AppRun.texts(home).contains("访问量："));
		// The shop logo opens a description dialog holding the merchant's phone and address, not a
		// new screen.
		home.findViewById(R.id.shop_logo).performClick();
		Dialog desc = ShadowDialog.getLatestDialog();
		assertEquals("电话：010-65281234", ((TextView) desc.findViewById(R.id.shop_tel)).getText().toString());
		assertTrue(((TextView) desc.findViewById(R.id.shop_loc)).getText().toString().contains("王府井大街138号"));
		home.findViewById(R.id.btn_remark).performClick();
		ShopCommentAct comments = AppRun.follow(home, ShopCommentAct.class);
		// The comment screen gets the merchant as a serialized PoiInfo extra whose id is 959.
		assertEquals("959", ((PoiInfo) comments.getIntent().getSerializableExtra("poi")).id);
		home.findViewById(R.id.btn_login).performClick();
		AppRun.follow(home, LoginAct.class);
		AppRun.login("demo", "123456");
		// Pausing and resuming the same activity after the login lets the home run its resume path
		// again. The checks that follow expect the sign-in button hidden and my_icon leading to a
		// page that shows the demo user.
		ctl.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.btn_login).getVisibility());
		home.findViewById(R.id.my_icon).performClick();
		MyMapingAct my = AppRun.follow(home, MyMapingAct.class);
		assertTrue(AppRun.runUntil(() -> AppRun.texts(my).contains("demo"), 20000));
	}
}
