/*
 * Builds a delete request for one private letter id, and parses the reply with a new
 * DescribeParser on each call.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class DelPrivateLetterTask implements IHttpTask<String> {

	private String id;

	@Override
	public String getLabel() {
		return "del_private_letter_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	/**
	 * If setParams was not called, the id is concatenated as "null".
	 */
	@Override
	public String getSubUrl() {
		return "<i n='del_private_letter' v='3.0'><id>" + id + "</id></i>";
	}

	@Override
	public void setParams(String params) {
		this.id = params;
	}

}
