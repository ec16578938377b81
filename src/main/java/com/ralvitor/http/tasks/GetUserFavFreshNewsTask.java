/*
 * Requests one page of a user's favorite fresh news and parses each fresh_news element into a
 * FreshNewsInfo, passing the handler an extra map of tag names. setParams takes a String[] holding
 * the offset, then the user id.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

import java.util.HashMap;
import java.util.Map;

public class GetUserFavFreshNewsTask implements IHttpTask<String[]> {
	
	private String[] args;

	@Override
	public String getLabel() {
		return "get_favorite_fresh_newses_by_user_id_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return String.format("<i n='get_favorite_fresh_newses_by_user_id' v='3.0' start='%s' num='10'>"
				+ "<user_id>%s</user_id>"
				+ "</i>",
				args[0], args[1]);
	}

	@Override
	public AbsHandler<?> getParser() {
		// A new map is built on each call. Its two entries overlap, since id is both the value for
		// fresh_news_id and a key of its own, and both are handed unchanged to SimpleXMLHandler
		// together with a null argument.
		Map<String, String> midTags = new HashMap<String, String>();
		midTags.put("fresh_news_id", "id");
		midTags.put("id", "fav_id");
		
		return new SimpleXMLHandler<FreshNewsInfo>(FreshNewsInfo.class, true, "fresh_news", null, midTags);
	}

	@Override
	public void setParams(String[] t) {
		args = t;
	}

}
