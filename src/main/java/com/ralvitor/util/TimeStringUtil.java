/*
 * Converts between the server's yyyy-MM-dd HH:mm:ss text and display strings, with a new
 * SimpleDateFormat made on every call.
 */
package com.ralvitor.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeStringUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 服务器时间转为“刚刚”“N分钟前”等；无法解析时原样返回 */
	public static String getTimeString(String createdAt) {
		if (TextUtils.isEmpty(createdAt))
			return createdAt;
		Date d;
		try {
			d = new SimpleDateFormat(FORMAT, Locale.CHINA).parse(createdAt.trim());
		} catch (ParseException e) {
			return createdAt;
		}
		// Whole seconds since createdAt, and each bucket truncates: 7,250 s is under a day and
		// gives 7250/3600 = 2 "小时前", while 30 days or more falls back to the plain date. A future
		// time gives a negative diff and reads as "刚刚".
		long diff = (System.currentTimeMillis() - d.getTime()) / 1000;
		if (diff < 60)
			return "刚刚";
		if (diff < 3600)
			return diff / 60 + "分钟前";
		if (diff < 24 * 3600)
			return diff / 3600 + "小时前";
		if (diff < 30 * 24 * 3600)
			return diff / (24 * 3600) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
	}

	/** 毫秒转为服务器时间格式 yyyy-MM-dd HH:mm:ss */
	public static String getDatetime(long millis) {
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date(millis));
	}
}
