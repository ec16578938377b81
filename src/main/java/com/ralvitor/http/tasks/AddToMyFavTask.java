/*
 * Builds an add-favorite request from the tab name and tab id in AddFavParams, and reads the reply
 * with a single ResultHandler held by the task.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/**
 * 收藏
 */
public class AddToMyFavTask implements IHttpTask<AddFavParams> {
	private ResultHandler handler = new ResultHandler();
	/**
	 * Starts as an empty AddFavParams, so getSubUrl can build a request before setParams is ever
	 * called.
	 */
	private AddFavParams favParams = new AddFavParams();

	@Override
	public String getLabel() {
		return "add_favorite_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='add_favorite' v='3.0'><tab_name>" + favParams.tabName
				+ "</tab_name><tab_id>" + favParams.tabId
				+ "</tab_id></i>";
	}

	@Override
	public void setParams(AddFavParams params) {
		// A null argument is ignored and the earlier parameters stay in use.
		if (params != null) {
			favParams = params;
		}
	}

}
