/*
 * Requests one page of the user ranking on fresh news, using an offset from setParams and a fixed
 * page size of 10, and parses each user element into a FreshNewsInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class GetRankingFreshNewsTask implements IHttpTask<Integer> {
	
	private int start;

	@Override
	public String getLabel() {
		return "get_user_ranking_on_fresh_news_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return String.format("<i n='get_user_ranking_on_fresh_news' v='3.0' start='%s' num='10'></i>",
				start);
	}

	@SuppressWarnings("unchecked")
	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<FreshNewsInfo>(FreshNewsInfo.class, true, "user");
	}

	@Override
	public void setParams(Integer t) {
		// Unboxing a null Integer throws NullPointerException here, so callers must pass a value.
		start = t;
	}

}
