/*
 * Builds the request XML for a versioned sync call from SynchroParams, escaping each user value,
 * and returns one shared ResultHandler to parse the reply. params starts null, so setParams must
 * run before getSubUrl.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.SynchroParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class SynWithSnsTask implements IHttpTask<SynchroParams>{
	private SynchroParams params;
	private ResultHandler handler = new ResultHandler();
	
	@Override
	public String getLabel() {
		return "syn_config_by_sns_name_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		// is_canceled is the inverse of isActive: an active sync sends 0 and an inactive one sends
		// 1.
		return "<i n='syn_config_by_sns_name' v='3.0'><sns_username>"+
		xmlText(params.mail)+"</sns_username>"+
		"<sns_pwd>"+xmlText(params.pass)+"</sns_pwd>"+
		"<sns_name>"+xmlText(params.sns)+"</sns_name><is_canceled>"+(params.isActive?"0":"1")+"</is_canceled></i>";
	}

	/**
	 * Replaces & first so that entities made by later steps are not escaped again: "a<b" becomes
	 * "a&lt;b", not "a&amp;lt;b". A null value becomes the text "null".
	 */
	private static String xmlText(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public void setParams(SynchroParams params) {
		this.params = params;
	}

}
