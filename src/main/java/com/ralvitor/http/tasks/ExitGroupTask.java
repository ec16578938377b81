/*
 * Builds a request to leave the group with the given id, and reuses one ResultHandler for every
 * reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class ExitGroupTask implements IHttpTask<String> {

	private String groupId;
	private ResultHandler handler = new ResultHandler();

	@Override
	public String getLabel() {
		return "exit_from_a_client_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	/**
	 * A group id that was never set appears as "null" in the id element.
	 */
	@Override
	public String getSubUrl() {
		return "<i n='exit_from_a_client' v='3.0'><id>" + groupId + "</id> </i>";
	}

	@Override
	public void setParams(String groupId) {
		this.groupId = groupId;

	}

}
