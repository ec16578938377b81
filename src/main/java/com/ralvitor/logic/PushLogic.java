/*
 * Stores push-related values in the private SharedPreferences file "pushes": the time of the last
 * push, the last push message and a version marker. Every accessor opens the same preferences
 * file, and every write uses commit, which writes synchronously on the calling thread.
 * versionChanged and saveCurrentVersion use the same fixed version string, so once
 * saveCurrentVersion has run, versionChanged returns false.
 */
package com.ralvitor.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralvitor.application.MPApplication;

public final class PushLogic {

	private static final String CFG_NAME = "pushes";

	private static final String KEY_TIME = "time";

	private static final String KEY_MSG = "msg";

	private static final String KEY_VERION = "ver";

	// 取出上次推送的时间
	public static String getLastPushTime() {
		SharedPreferences sp = MPApplication.appContext.getSharedPreferences(CFG_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_TIME, null);
	}

	public static void saveTime(String time) {
		SharedPreferences sp = MPApplication.appContext.getSharedPreferences(CFG_NAME,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(KEY_TIME, time);
		edit.commit();
	}

	/**
	 * True only after saveTime has stored a non-null time, since putString with null removes the
	 * key.
	 */
	public static boolean hasKey() {
		SharedPreferences sp = MPApplication.appContext.getSharedPreferences(CFG_NAME,
				Context.MODE_PRIVATE);
		return sp.contains(KEY_TIME);
	}

	//push消息相关存储数据
	public static String getMessage() {
		SharedPreferences sp = MPApplication.appContext.getSharedPreferences(CFG_NAME,
				Context.MODE_PRIVATE);
		// Returns an empty string rather than null when no message was ever saved.
		return sp.getString(KEY_MSG, "");
	}

	public static void saveMessage(String message) {
		SharedPreferences sp = MPApplication.appContext.getSharedPreferences(CFG_NAME,
				Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putString(KEY_MSG, message);
		e.commit();
	}

	public static String getVersion() {
		SharedPreferences sp = MPApplication.appContext.getSharedPreferences(CFG_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(KEY_VERION, "");
	}

	/**
	 * An empty stored version, as before saveCurrentVersion has ever run, also counts as changed.
	 */
	public static boolean versionChanged() {
		return !"2.0.0.0".equals(getVersion());
	}

	public static void saveCurrentVersion() {
		SharedPreferences sp = MPApplication.appContext.getSharedPreferences(CFG_NAME,
				Context.MODE_PRIVATE);
		Editor e = sp.edit();
		e.putString(KEY_VERION, "2.0.0.0");
		e.commit();
	}

	private PushLogic() {
	}
}
