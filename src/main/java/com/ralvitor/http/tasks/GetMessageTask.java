/*
 * Requests ten normal messages starting from an offset and parses them with the held
 * GetMessageParser.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetMessageParser;

public class GetMessageTask implements IHttpTask<Integer>  {
	/**
	 * Used as the start offset, not as a page number.
	 */
	private int page;
	private GetMessageParser parser = new GetMessageParser();
	
	@Override
	public String getLabel() {
		return "get_normal_msgs_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_normal_msgs' v='3.0' start='" +page+ "' num='10'></i>";
	}

	@Override
	public void setParams(Integer params) {
		// Null becomes 0, so setParams(null) asks for the first ten messages.
		page = params == null?0:params;
	}

}
