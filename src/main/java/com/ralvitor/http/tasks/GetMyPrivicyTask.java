/*
 * Requests the user's privacy settings with no parameters. getParser returns the concrete
 * GetMyPrivicyHandler type, so callers get that type without a cast.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.GetMyPrivicyHandler;

public class GetMyPrivicyTask implements IHttpTask<Object>{
    private GetMyPrivicyHandler handler = new GetMyPrivicyHandler();
	@Override
	public String getLabel() {
		return "get_my_privacy_v_3_0";
	}

	@Override
	public GetMyPrivicyHandler getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_my_privacy' v='3.0'></i>";
	}

	@Override
	public void setParams(Object params) {

	}

}
