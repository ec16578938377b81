/*
 * Builds the common query-string prefix for server requests from the server URL resource, GPS
 * position, city code, user id, the mt value and a flag, ending with "il=" so the caller can
 * append the encoded request. cityNum is read from the GPS preferences once, when the class loads,
 * which requires MPApplication.appContext to be set. It also offers login checks that delegate to
 * MPApplication.
 */
package com.ralvitor.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvitor.application.MPApplication;
import com.ralvitor.logic.map.MapLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.util.gps.GPSConstInfo;

public class HttpConfig {
	/** 当前城市的电话区号 */
	public static String cityNum = MPApplication.appContext.getSharedPreferences(MapLogic.GPS_CONFIG, 0)
			.getString(MapLogic.KEY_CITY_CODE, "");
	/**
	 * Empty until setMmt is called, and appended as is.
	 */
	private static String mmt = "";

	public static void setMmt(String mt) {
		mmt = mt;
	}

	public static boolean checkLogin() {
		return MPApplication.isLogin();
	}

	/** 未登录时打开登录页并返回true */
	public static boolean checkAndToLogin(Context ctx) {
		// Returns false when already logged in, so callers proceed; true means the login screen
		// was started instead.
		if (checkLogin()) {
			return false;
		}
		ctx.startActivity(new Intent(ctx, LoginAct.class));
		return true;
	}

	/** 请求头: 服务器地址取自 R.string.server_url, 其后接 URL 编码的 &lt;il&gt;…&lt;/il&gt; */
	public static String reqHeadUrl(boolean specialPL) {
		StringBuilder sb = new StringBuilder(MPApplication.appContext.getString(R.string.server_url));
		sb.append("?lat=").append(GPSConstInfo.getLatitude());
		sb.append("&lon=").append(GPSConstInfo.getLongitude());
		sb.append("&city=").append(cityNum);
		// A null or empty id gives an empty uid parameter.
		sb.append("&uid=").append(TextUtils.isEmpty(MPApplication.appContext.userId) ? "" : MPApplication.appContext.userId);
		sb.append("&mt=").append(mmt);
		// The boolean is sent as 1 or 0.
		sb.append("&sp=").append(specialPL ? 1 : 0);
		sb.append("&pl=NULL&il=");
		return sb.toString();
	}

	public static String reqHeadUrlSPMaapin(boolean specialPL) {
		// Produces the same prefix as reqHeadUrl.
		return reqHeadUrl(specialPL);
	}
}
