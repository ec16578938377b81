/*
 * Requests the famous store list in one call with start 0 and num 10000. The generic
 * SimpleXMLHandler, created new on each getParser call, parses each store element into
 * SimplePoiInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SimplePoiInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class GetFamousStoresListTask implements IHttpTask<String> {
	private String type;

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<SimplePoiInfo>(SimplePoiInfo.class, true,
				"store");
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_famous_stores' v='3.0' start='0' num='10000'></i>";
	}

	@Override
	public void setParams(String type) {
		this.type = type;
	}

	@Override
	public String getLabel() {
		return "get_famous_stores_v_3_0";
	}

}
