/*
 * One user's ranking entry with name, avatar and fresh news count.
 */
package com.ralvitor.http.info;

public class RankingUserInfo {
	public String user_id = "";
	public String user_name = "";
	public String image_url = "";
	public String ranking = "";
	public String fresh_news_counts = "";
}
