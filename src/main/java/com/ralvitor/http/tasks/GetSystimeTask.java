/*
 * Requests the server's system time. The call takes no arguments, so setParams ignores its input,
 * and a new GetSystimeParser handles each reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetSystimeParser;

public class GetSystimeTask implements IHttpTask {

	@Override
	public String getLabel() {
		return "get_sys_time_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_sys_time' v='3.0'></i>";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new GetSystimeParser();
	}

	@Override
	public void setParams(Object t) {
	}

}
