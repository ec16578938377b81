/*
 * Requests joining a client identified by a poi id. One ResultHandler is created with the task,
 * and every getParser call returns it, so that same instance reads each reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class JoinGroupTask implements IHttpTask<String> {

	private String id;

	@Override
	public String getLabel() {
		return "join_in_a_client_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='join_in_a_client' v='3.0'><poi_id>" + id
				+ "</poi_id> </i>";
	}

	@Override
	public void setParams(String id) {
		this.id = id;
	}

	/**
	 * Shared across calls, so any state it keeps carries over between parses.
	 */
	private ResultHandler handler = new ResultHandler();
	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

}
