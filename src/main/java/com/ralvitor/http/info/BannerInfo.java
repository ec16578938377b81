/*
 * Banner image and link, with a display interval that defaults to 5 seconds.
 */
package com.ralvitor.http.info;

/**
 * 横幅; interval_time 单位秒
 */
public class BannerInfo {
	public String image_url = "";
	public String link = "";
	public int interval_time = 5;
}
