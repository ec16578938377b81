/*
 * Holds process-wide state for the app: screen density, image directories set at creation, the
 * logged-in user id, the cached profile and the sync list. onCreate fills the static context and
 * the paths, and onStart restores the saved login from Store. login, logout and updateSynList
 * change the fields in memory and then persist them through save. getMyInfo fetches the profile
 * over HTTP and applies it on the main thread only if the same user is still logged in. getSkin
 * and getSkinNew prefer the merchant detail currently shown over the home one.
 */
package com.ralvitor.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralvitor.db.Store;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.SkinNew;
import com.ralvitor.http.info.SynInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.maapin.message.RtMsg;
import com.ralvitor.util.ImageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MPApplication extends Application {
	/** 实时消息广播（RtMessageService 注册的 action） */
	public static final String RT_MSG_ACTION = "com.ralvitor.maapin.rtmsg";

	/**
	 * Set in onCreate; isLogin and HttpConfig dereference it, so they must not run before
	 * onCreate.
	 */
	public static MPApplication appContext;
	/** 当前登录用户，未登录时为 null */
	public static UserInfo user;
	/**
	 * Used to turn dp values into pixels; for example, Theme1 computes 4 * density, which is 8px
	 * at density 2.0.
	 */
	public static float density;
	/** 首页商户详情 */
	public static ClientDetailInfo clientDetail;
	/** 当前显示的商户详情 */
	public static ClientDetailInfo clientTemp;
	/** 签到/点评后首页需要刷新 */
	public static boolean checkOrRemarked;

	/**
	 * An empty string means logged out, and isLogin tests exactly that.
	 */
	public String userId = "";
	public ArrayList<RtMsg> msgList;
	/**
	 * Null after logout or when nothing was saved.
	 */
	private ArrayList<SynInfo> synList;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		density = getResources().getDisplayMetrics().density;
		ImageManager.CACHE_PATH = getCacheDir().getPath() + "/";
		ImageManager.LOGO_IMAGE_PATH = getFilesDir().getPath() + "/logo";
		// getExternalFilesDir can return null when external storage is unavailable, so images fall
		// back to the internal files directory.
		File ext = getExternalFilesDir("images");
		if (ext == null)
			ext = new File(getFilesDir(), "images");
		ext.mkdirs();
		// Ends with "/" like CACHE_PATH.
		ImageManager.SDCARD_IMG_PATH = ext.getPath() + "/";
		msgList = new ArrayList<RtMsg>();
	}

	/** 启动时恢复上次的登录 */
	public void onStart() {
		// Read before isLogin below, because isLogin checks this field.
		userId = Store.getUserId(this);
		synList = Store.getSynList(this);
		// Reset first so that a logged-out start leaves user null.
		user = null;
		if (isLogin()) {
			user = Store.getUser(this);
			// A missing or mismatched saved profile is replaced by a bare UserInfo carrying only
			// the id, so user is non-null whenever isLogin is true after onStart.
			if (user == null || !userId.equals(user.userid)) {
				user = new UserInfo();
				user.userid = userId;
			}
		}
	}

	public static boolean isLogin() {
		return !TextUtils.isEmpty(appContext.userId);
	}

	public void login(UserInfo user, ArrayList<SynInfo> synList) {
		// A null id becomes "", so userId is never null and isLogin reports logged out.
		userId = user.userid == null ? "" : user.userid;
		MPApplication.user = user;
		this.synList = synList;
		Store.saveUser(this, user);
		// Persists userId and synList; the profile was written separately by saveUser just above.
		save();
	}

	public void logout() {
		userId = "";
		user = null;
		synList = null;
		Store.saveUser(this, null);
		save();
	}

	public ArrayList<SynInfo> getSynList() {
		return synList;
	}

	public void updateSynList(ArrayList<SynInfo> list) {
		synList = list;
		save();
	}

	private void save() {
		try {
			// A failed commit is only logged, so callers of login, logout and updateSynList never
			// see the error.
			Store.login(this, userId, synList);
		} catch (IOException e) {
			Log.d("saveLogin", "" + e);
		}
	}

	/** 取当前登录用户的资料到 user */
	public void getMyInfo() {
		// Nothing is requested while logged out.
		if (!isLogin())
			return;
		// Captures the id at request time so the callback can compare it with the id current at
		// that moment.
		final String uid = userId;
		IHttpTask t = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.REQUEST_GET_PERSIONAL_INFO);
		t.setParams(uid);
		HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] data) {
				// Empty or unexpected results are ignored.
				if (data == null || data.length == 0 || !(data[0] instanceof UserInfo))
					return;
				final UserInfo info = (UserInfo) data[0];
				// The update is posted to the main looper, so user and the saved profile are
				// written on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// 期间已注销或换了用户时丢弃
						if (uid.equals(userId) && uid.equals(info.userid)) {
							user = info;
							Store.saveUser(MPApplication.this, info);
						}
					}
				});
			}

			@Override
			public void onError(String msg) {
				Log.d("getMyInfo", "" + msg);
			}
		}, t);
	}

	/** 当前显示商户的皮肤 */
	public static ClientDetailInfo.Skin getSkin() {
		// clientTemp wins when it is set; otherwise the home detail is used, and the result is
		// null if neither exists.
		ClientDetailInfo c = clientTemp != null ? clientTemp : clientDetail;
		return c == null ? null : c.skin;
	}

	public static SkinNew getSkinNew() {
		ClientDetailInfo c = clientTemp != null ? clientTemp : clientDetail;
		return c == null ? null : c.skinNew;
	}
}
