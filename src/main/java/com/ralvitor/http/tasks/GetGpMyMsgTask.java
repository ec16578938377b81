/*
 * Works like GetGpPublicMsgTask and reuses its handler and params, but asks for the caller's own
 * fresh news for the place.
 */
package com.ralvitor.http.tasks;

public class GetGpMyMsgTask extends GetGpPublicMsgTask{

	@Override
	public String getLabel() {
		return "get_my_client_fresh_newses_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_my_client_fresh_newses' v='3.0' start='"+ param.page.start +"' num='"+ param.page.pageSize +"'>"
				+"<poi_id>"+ param.poiId +"</poi_id></i>";
	}

}
