/*
 * Requests goods for one place id. setParams stores the id, and getSubUrl puts it in a poi_id
 * element with fixed paging; the held handler parses the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetGoodListByPoiIdHandler;

public class GetGoodListByPoiIdTask implements IHttpTask<String> {
	private GetGoodListByPoiIdHandler handler = new GetGoodListByPoiIdHandler();
	private String poiId = "";

	@Override
	public String getLabel() {
		return "get_goods_list_by_poi_id_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		// Start and num are fixed at 0 and 10, so this task only ever asks for the first ten
		// entries.
		return "<i n='get_goods_list_by_poi_id' v='3.0' start='0' num='10'>"
		+ "<poi_id>" + poiId + "</poi_id></i>";
	}


	@Override
	public void setParams(String param) {
		poiId = param;
	}

}
