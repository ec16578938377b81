/*
 * Sends a message to a client group built from a LeaveGpMsgParam. setParams stores the param, and
 * getSubUrl escapes its pid, poiId, info and sns fields into the body. A single LeaveGpMsgHandler
 * made with the task reads each reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.logic.gp.LeaveGpMsgHandler;

public class LeaveGpMsgTask implements IHttpTask<LeaveGpMsgParam> {
	
	private LeaveGpMsgParam param;

	@Override
	public String getLabel() {
		return "make_client_fresh_news_v_3_0";
	}

	/**
	 * A null param throws NullPointerException here, so setParams must be called first. A null
	 * field is written as the text null.
	 */
	@Override
	public String getSubUrl() {
		return "<i n='make_client_fresh_news' v='3.0'><parent_id>" + escapeXml(param.pid)
				+ "</parent_id><poi_id>" + escapeXml(param.poiId) + "</poi_id><info>"
				+ escapeXml(param.info) + "</info><sns_names>" + escapeXml(param.sns)
				+ "</sns_names></i>";
	}

	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(LeaveGpMsgParam params) {
		param = params;
	}
	
	private LeaveGpMsgHandler handler = new LeaveGpMsgHandler();
	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

}
