/*
 * Builds an add-friend request for a single user id, and keeps one ResultHandler per task to read
 * the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class AddFriendTask implements IHttpTask<String> {
	private String userId;
	private ResultHandler handler = new ResultHandler();

	@Override
	public String getLabel() {
		return "add_friend_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	/**
	 * If setParams was never called, string concatenation renders the id as "null".
	 */
	@Override
	public String getSubUrl() {
		return "<i n='add_friend' v='3.0'><to_user_id>" + userId
				+ "</to_user_id></i>";
	}

	@Override
	public void setParams(String uid) {
		userId = uid;
	}

}
