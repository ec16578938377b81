/*
 * Requests one page of POIs a user subscribes to, 10 at a time. The offset and uid come from the
 * GetSubsPoisParam set by setParams, and each reply is parsed with a new SearchPoiParser.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GetSubsPoisParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SearchPoiParser;

public class GetSubscribePoisTask implements IHttpTask<GetSubsPoisParam> {

	private GetSubsPoisParam param;

	@Override
	public String getLabel() {
		return "get_subscribe_pois_by_user_id_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// param starts null, so setParams must be called before this method.
		return String.format("<i n='get_subscribe_pois_by_user_id' v='3.0' start='%s' num='10'>" 
				+ "<user_id>%s</user_id>"
				+ "</i>",
				param.start, param.uid);
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SearchPoiParser();
	}

	@Override
	public void setParams(GetSubsPoisParam t) {
		param = t;
	}

}
