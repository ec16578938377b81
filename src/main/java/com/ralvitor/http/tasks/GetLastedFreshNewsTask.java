/*
 * Works like the hot-news request but fetches the latest posts: ten per page from an offset, with
 * each fresh_news element parsed into a FreshNewsInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 最新消息
 */
public class GetLastedFreshNewsTask implements IHttpTask<Integer> {
	/**
	 * A primitive, so it is 0 until setParams runs.
	 */
	private int start;

	@Override
	public String getLabel() {
		return "get_lasted_fresh_newses_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		// Each call builds a new handler, so keep the returned instance in order to read the
		// results.
		return new SimpleXMLHandler<>(FreshNewsInfo.class, true, "fresh_news");
	}

	@Override
	public String getSubUrl() {
		return String.format(
				"<i n='get_lasted_fresh_newses' v='3.0' start='%s' num='10'></i>",
				start);
	}

	@Override
	public void setParams(Integer params) {
		start = params;
	}
}
