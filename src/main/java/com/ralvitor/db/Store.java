/*
 * Persists login state in the private "login" SharedPreferences file: the user id as a string, and
 * the sync list and user profile as objects through YeetouchUtil. MPApplication writes through
 * login and saveUser, and reads back with getUserId, getSynList and getUser. Reads return null
 * when the key is absent or the stored object has the wrong type.
 */
package com.ralvitor.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvitor.http.info.SynInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.util.YeetouchUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录状态的本地保存（SharedPreferences "login"）
 */
public class Store {
	private static final String FILE = "login";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_SYN_LIST = "syn_list";
	private static final String KEY_USER = "user";

	/** 保存登录的用户id和同步列表 */
	public static void login(Context ctx, String userId, List<SynInfo> synList) throws IOException {
		SharedPreferences sp = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		// commit is synchronous, and a false result becomes an IOException; a null id is stored as
		// "".
		if (!sp.edit().putString(KEY_USER_ID, userId == null ? "" : userId).commit())
			throw new IOException("save login failed");
		// The list is copied into a new ArrayList before saving, and null is passed through when
		// there is no list.
		YeetouchUtil.saveObjectBySharePre(ctx, synList == null ? null : new ArrayList<SynInfo>(synList), FILE, KEY_SYN_LIST);
	}

	/** 保存当前用户信息 */
	public static void saveUser(Context ctx, UserInfo user) {
		YeetouchUtil.saveObjectBySharePre(ctx, user, FILE, KEY_USER);
	}

	public static String getUserId(Context ctx) {
		return ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY_USER_ID, "");
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<SynInfo> getSynList(Context ctx) {
		Object o = read(ctx, KEY_SYN_LIST);
		// Only the container type is checked; element types are not verified.
		return o instanceof ArrayList ? (ArrayList<SynInfo>) o : null;
	}

	public static UserInfo getUser(Context ctx) {
		Object o = read(ctx, KEY_USER);
		return o instanceof UserInfo ? (UserInfo) o : null;
	}

	private static Object read(Context ctx, String key) {
		// Checks the key first, so an unsaved value yields null without calling into YeetouchUtil.
		if (!ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE).contains(key))
			return null;
		return YeetouchUtil.findObjectBySharePre(ctx, FILE, key);
	}
}
