/*
 * Builds a remove-favorite request for a single favorite id, and reads the reply with a single
 * ResultHandler kept for the task's lifetime.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/**
 * 取消收藏
 */
public class DelMyFavTask implements IHttpTask<String> {

	private ResultHandler handler = new ResultHandler();

	/**
	 * Empty by default; passing null to setParams makes the request contain "null".
	 */
	private String favId = "";

	@Override
	public String getLabel() {
		return "del_favorite_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='del_favorite' v='3.0'><id>" + favId + "</id></i>";
	}

	@Override
	public void setParams(String params) {
		this.favId = params;
	}

}
