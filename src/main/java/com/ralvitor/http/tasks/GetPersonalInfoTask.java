/*
 * Asks for a user's personal info by user id. setParams stores the id, and getSubUrl puts it in a
 * user_id element; the held handler parses the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetPersonalInfoHandler;

public class GetPersonalInfoTask implements IHttpTask<String>{
	/**
	 * Null until setParams runs, so call setParams before getSubUrl.
	 */
	private String uid;
	private GetPersonalInfoHandler parser = new GetPersonalInfoHandler();

	@Override
	public String getLabel() {
		return "get_personal_info_by_user_id_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_personal_info_by_user_id' v='3.0'><user_id>"
				+ uid + "</user_id></i>";
	}

	@Override
	public void setParams(String params) {
		this.uid = params;
	}


}
