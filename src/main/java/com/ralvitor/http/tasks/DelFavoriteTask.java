/*
 * Builds a delete-favorite request for one id, and parses the reply with a new DescribeParser each
 * time.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

/**
 * 删除收藏
 */
public class DelFavoriteTask implements IHttpTask<String> {

	private String params;

	@Override
	public String getLabel() {
		return "del_favorite_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	/**
	 * The id is inserted unchanged, and an unset id appears as "null".
	 */
	@Override
	public String getSubUrl() {
		return "<i n='del_favorite' v='3.0'><id>" + params + "</id></i>";
	}

	@Override
	public void setParams(String params) {
		this.params = params;
	}

}
