/*
 * Builds an insure request from five positional strings, escaping each one before it goes into its
 * element; a new DescribeParser reads each reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class InsureTask implements IHttpTask<String[]> {
	
	private String[] args;

	@Override
	public String getLabel() {
		return "insure_v_3_0";
	}

	/**
	 * args must come from setParams and hold at least five entries in this order: user id, poi id,
	 * business type, info, phone. Fewer entries throw ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String getSubUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("<i n='insure' v='3.0'><user_id>");
		sb.append(escapeXml(args[0]));
		sb.append("</user_id><poi_id>");
		sb.append(escapeXml(args[1]));
		sb.append("</poi_id><biz_type>");
		sb.append(escapeXml(args[2]));
		sb.append("</biz_type><info>");
		sb.append(escapeXml(args[3]));
		sb.append("</info><phone>");
		sb.append(escapeXml(args[4]));
		sb.append("</phone></i>");
		return sb.toString();
	}

	/**
	 * The ampersand is replaced first so the entities added by the later replacements are not
	 * escaped twice. A null value is written as the text null. For example, "a<b" becomes
	 * "a&lt;b".
	 */
	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(String[] params) {
		args = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

}
