/*
 * Serializable post record holding the author, image, place and reply count; all fields are
 * strings, empty by default except reply_counts, which is "0".
 */
package com.ralvitor.http.info;

import java.io.Serializable;

/**
 * 说说(新鲜事); 排行榜的 &lt;user&gt; 也用它
 */
public class FreshNewsInfo implements Serializable {
	private static final long serialVersionUID = 7208843319460521930L;
	public String id = "";
	public String fav_id = "";
	public String user_id = "";
	public String user_name = "";
	public String user_image_url = "";
	public String info = "";
	public String image_url = "";
	public String poi_id = "";
	public String name_or_addr = "";
	public String created_at = "";
	public String reply_counts = "0";
	/**
	 * Ranking fields, filled when the record holds a leaderboard user.
	 */
	public String ranking = "";
	public String fresh_news_counts = "";
}
