/*
 * Builds a delete-friend request for one user id, and reads the reply with a single ResultHandler
 * kept by the task.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class DelFriendTask implements IHttpTask<String> {
	private ResultHandler handler = new ResultHandler();
	/**
	 * Defaults to an empty string, so a request built before setParams carries an empty user_id
	 * element.
	 */
	private String userId = "";

	@Override
	public String getLabel() {
		return "del_friend_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='del_friend' v='3.0'><user_id>" + userId
				+ "</user_id></i>";
	}

	@Override
	public void setParams(String userId) {
		this.userId = userId;
	}

}
