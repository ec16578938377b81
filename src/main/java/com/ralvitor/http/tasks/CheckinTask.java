/*
 * Builds a check-in request from CheckinParams, with the parent id, poi id, info text and sns
 * names each XML-escaped. Each call creates a new DescribeParser for the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class CheckinTask implements IHttpTask<CheckinParams> {

	private CheckinParams params;

	@Override
	public String getLabel() {
		return "check_in_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	/**
	 * params must be set before this runs, or the field access throws. Null fields are rendered as
	 * "null".
	 */
	@Override
	public String getSubUrl() {
		return "<i n='check_in' v='3.0'><parent_id>" + escapeXml(params.parent_id)
				+ "</parent_id><poi_id>" + escapeXml(params.poi_id) + "</poi_id><info>"
				+ escapeXml(params.info) + "</info><sns_names>" + escapeXml(params.sns_names)
				+ "</sns_names></i>";
	}

	/**
	 * String.valueOf converts null to "null". The ampersand goes first so the added entities are
	 * not escaped twice.
	 */
	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	@Override
	public void setParams(CheckinParams params) {
		this.params = params;
	}

}
