/*
 * Requests the around-user list. The call takes no arguments, so setParams does nothing, and each
 * reply is parsed with a new GetFriendsHandler.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetFriendsHandler;

public class GetUserAroundTask implements IHttpTask {

	@Override
	public String getLabel() {
		return "get_user_around_list_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_user_around_list' v='3.0'></i>";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new GetFriendsHandler();
	}

	@Override
	public void setParams(Object t) {
	}

}
