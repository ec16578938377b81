/*
 * Builds a delete request for one message id, and reuses one ResultHandler for the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class DelGpLetterTask implements IHttpTask<String> {
	private ResultHandler handler = new ResultHandler();
	/**
	 * Starts empty, so an early getSubUrl produces an empty id element rather than "null".
	 */
	private String id = "";

	@Override
	public String getLabel() {
		return "del_client_msg_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {

		return handler;
	}

	@Override
	public String getSubUrl() {

		return "<i n='del_client_msg' v='3.0'><id>" + id + "</id></i>";
	}

	@Override
	public void setParams(String id) {

		this.id = id;
	}

}
