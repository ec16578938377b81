/*
 * Requests the famous building list in one call, asking for up to 10000 items from start 0, and
 * parses it with a SimpleXMLHandler given SimplePoiInfo and the building tag. It takes no
 * parameters.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SimplePoiInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class GetFamousBuildingListTask implements IHttpTask {

	private String type;

	@Override
	public String getLabel() {
		return "get_famous_buildings_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return  new SimpleXMLHandler<SimplePoiInfo>(SimplePoiInfo.class, true, "building");
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_famous_buildings' v='3.0' start='0' num='10000'></i>";
	}

	@Override
	public void setParams(Object t) {
	}

}
