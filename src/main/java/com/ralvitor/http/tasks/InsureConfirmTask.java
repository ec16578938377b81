/*
 * Builds an agree or refuse request for one insurance item. setParams must run before getLabel or
 * getSubUrl, because both read the args array and the agree flag that it sets.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class InsureConfirmTask implements IHttpTask<String[]> {

	private String[] args;
	private boolean agree;

	@Override
	public String getLabel() {
		return agree ? "agree_insure_v_3_0" : "refuse_insure_v_3_0";
	}

	@Override
	public String getSubUrl() {
		StringBuilder sb = new StringBuilder("<i n='");
		sb.append(agree ? "agree_insure" : "refuse_insure");
		sb.append("' v='3.0'><id>");
		sb.append(args[0]);
		sb.append("</id></i>");
		return sb.toString();
	}

	/**
	 * params[0] is the id placed in the body. params[1] equal to "0" selects agree, and any other
	 * value selects refuse. For example, {"42","1"} gives refuse_insure with id 42. Both indexes
	 * must exist.
	 */
	@Override
	public void setParams(String[] params) {
		args = params;
		agree = params[1].equals("0");
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

}
