/*
 * Requests a user's favorite promotions, ten per call, from an offset set by setStart, with the
 * user id from setParams. One GetFavPromsHandler is kept and returned by every getParser call.
 * Both values should be set before getSubUrl runs, so start 30 gives start='30' num='10'.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetFavPromsHandler;

public class GetFavPromsTask implements IHttpTask<String> {

	private GetFavPromsHandler handler = new GetFavPromsHandler();

	private String userId = "";

	private int start = 0;
	private int num = 10;

	public void setStart(int start) {
		this.start = start;
	}

	@Override
	public void setParams(String userId) {
		this.userId = userId;
	}

	@Override
	public String getLabel() {
		return "get_favorite_promotions_by_user_id_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_favorite_promotions_by_user_id' v='3.0' start='"
				+ start + "' num='" + num + "'><user_id>" + userId
				+ "</user_id></i>";
	}

}
