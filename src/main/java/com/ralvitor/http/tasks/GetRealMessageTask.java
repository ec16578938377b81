/*
 * Requests one page of real messages by offset with a page size of 10, and parses replies with the
 * single GetRealMessageParser created with the task.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetRealMessageParser;

public class GetRealMessageTask implements IHttpTask<Integer> {

	private int start;
	private GetRealMessageParser parser = new GetRealMessageParser();

	@Override
	public String getLabel() {
		return "get_real_message_v_3_0";
	}

	@Override
	public String getSubUrl() {
		String str = "<i n='get_real_message' v='3.0' start='" + start
				+ "' num='10'></i>";
		return str;
	}

	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

	@Override
	public void setParams(Integer t) {
		// A null offset is treated as 0, the first page, because unboxing null would throw.
		start = t == null ? 0 : t;
	}

}
