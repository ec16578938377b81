/*
 * Tests posting, replying and favouriting on the fresh-news board as user demo. Each action is
 * checked both on screen and through FreshNewsLogic queries made with AppRun.call. A post made in
 * the UI is expected back from getLastedSpeaks and getCreativeSpeaks, and a reply from
 * getFreshNewsReplies. The gallery pick and the detail screen's result are delivered by hand
 * through the shadow's receiveResult.
 */
package com.ralvitor.maapin.freshnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.logic.speak.FreshNewsLogic;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.R;

@RunWith(RobolectricTestRunner.class)
public class FreshNewsTest {
	/**
	 * Both tests share this instance. Each query goes through AppRun.call with a callback cb, and
	 * the test reads the data field of the result.
	 */
	private final FreshNewsLogic logic = new FreshNewsLogic();

	@Before
	public void setUp() {
		AppRun.startBackend();
		AppRun.login("demo", "123456");
	}

	/**
	 * Returns the first post whose info equals text, or null when none matches, which the callers
	 * assert against.
	 */
	private static FreshNewsInfo find(BaseListInfo<FreshNewsInfo> l, String text) {
		for (FreshNewsInfo f : l)
			if (text.equals(f.info))
				return f;
		return null;
	}

	/** Posts with a picture from the gallery; the post heads "latest" and carries the picture. */
	@Test
	public void postWithImageIsNewestInLatest() throws Exception {
		FreshNewsMainAct main = Robolectric.buildActivity(FreshNewsMainAct.class).setup().get();
		main.findViewById(R.id.btn_speak).performClick();
		NewFreshNewsAct post = AppRun.follow(main, NewFreshNewsAct.class);
		// System.nanoTime makes the text unique, so later lookups match only this post among any
		// others on the board.
		String text = "新鲜事" + System.nanoTime();
		((EditText) post.findViewById(R.id.input_text)).setText(text);
		// The 80 by 80 PNG written here is the file the gallery result below points at.
		File png = File.createTempFile("fresh", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		post.findViewById(R.id.btn_upload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 去图片库
		// The pending pick request is answered with RESULT_OK and the file's Uri before commit.
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		post.findViewById(R.id.btn_commit).performClick();
		// The post screen finishing is the sign of success, and the toast is checked after it.
		assertTrue(AppRun.runUntil(post::isFinishing, 20000));
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());

		// bottom_5 shows the latest tab, whose joined text must start with the user name, the text
		// and a reply count of 0.
		main.findViewById(R.id.bottom_5).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(main).startsWith("demo\n" + text + "\n回复：0"), 20000));
		// Page 0 of the latest list must hold the post first, with an image URL on localhost, and
		// the creative list must contain it too.
		FreshNewsInfo mine = AppRun.<BaseListInfo<FreshNewsInfo>>call(cb -> logic.getLastedSpeaks(cb, 0)).data.get(0);
		assertEquals(text, mine.info);
		assertTrue(mine.image_url, mine.image_url.startsWith("http://localhost:"));
		assertTrue(find(AppRun.<BaseListInfo<FreshNewsInfo>>call(cb -> logic.getCreativeSpeaks(cb, 0)).data, text) != null);
	}

	/** A reply and a favourite from the detail screen; the board gets the new reply count back. */
	@Test
	public void replyAndFavouriteFromDetail() {
		FreshNewsMainAct main = Robolectric.buildActivity(FreshNewsMainAct.class).setup().get();
		main.findViewById(R.id.bottom_5).performClick();
		ListView list = (ListView) main.findViewById(R.id.list);
		assertTrue(AppRun.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000));
		list.performItemClick(null, 0, 0);
		FreshNewsDetialAct detail = AppRun.follow(main, FreshNewsDetialAct.class);
		FreshNewsInfo post = (FreshNewsInfo) detail.getIntent().getSerializableExtra("fresh_news");
		// now is the row text expected on the board afterwards: the post's info followed by its
		// reply count plus one, so 2 replies become 回复：3.
		String id = post.id, now = post.info + "\n回复：" + (Integer.parseInt(post.reply_counts) + 1);
		String reply = "回复" + System.nanoTime();
		// bottom_2 opens a dialog whose view is the EditText, and its positive button sends the
		// reply.
		detail.findViewById(R.id.bottom_2).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(reply);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.runUntil(() -> AppRun.texts(detail).contains(reply), 20000));
		assertTrue(find(AppRun.<BaseListInfo<FreshNewsInfo>>call(cb -> logic.getFreshNewsReplies(0, id, cb)).data, reply) != null);

		// bottom_3 favourites the post. The favourite is found by post id in page 0 of the user's
		// list, removed by its fav_id, and the list is read again to show it is gone.
		detail.findViewById(R.id.bottom_3).performClick();
		assertTrue(AppRun.runUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 20000));
		BaseListInfo<FreshNewsInfo> favs = AppRun.<BaseListInfo<FreshNewsInfo>>call(cb -> logic.getUserFavoriteSpeaks(cb, 0, "1")).data;
		FreshNewsInfo fav = favs.stream().filter(f -> id.equals(f.id)).findFirst().get();
		AppRun.<String>call(cb -> logic.delFavoriteSpeaks(cb, fav.fav_id));
		favs = AppRun.<BaseListInfo<FreshNewsInfo>>call(cb -> logic.getUserFavoriteSpeaks(cb, 0, "1")).data;
		assertFalse(favs.stream().anyMatch(f -> id.equals(f.id)));

		// The result the detail leaves on back press is delivered to main's pending request by
		// hand. Main must then show the post with its new count within 2000 ms.
		detail.onBackPressed();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
		assertTrue(AppRun.runUntil(() -> AppRun.texts(main).contains(now), 2000));
	}
}
