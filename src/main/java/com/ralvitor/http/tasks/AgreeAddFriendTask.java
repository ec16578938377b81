/*
 * Builds a request that accepts a friend request from the given user id, and parses the reply with
 * a new DescribeParser on each call.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class AgreeAddFriendTask implements IHttpTask<String> {
	private String userId;

	@Override
	public String getLabel() {
		return "agree_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	/**
	 * When setParams has not run, String.format writes a null id as "null".
	 */
	@Override
	public String getSubUrl() {
		return String.format(
				"<i n='agree' v='3.0'><user_id>%s</user_id></i>", userId);
	}

	@Override
	public void setParams(String params) {
		this.userId = params;
	}

}
