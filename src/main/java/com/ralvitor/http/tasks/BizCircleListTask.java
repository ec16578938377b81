/*
 * Requests the business circle list with fixed paging, starting at 0 and fetching up to 100 items.
 * It takes no input, and one BizCirclesParser is reused for each reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.BizCirclesParser;

/**
 * 获取所有商圈
 */
public class BizCircleListTask implements IHttpTask<Object> {

	private BizCirclesParser parser = new BizCirclesParser();

	@Override
	public String getLabel() {
		return "get_biz_circles_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_biz_circles' v='3.0' start='0' num='100'></i>";
	}

	/**
	 * This is a no-op because nothing in the request varies.
	 */
	@Override
	public void setParams(Object params) {

	}
}
