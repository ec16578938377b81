/*
 * Requests famous buildings of a given business type sorted by distance. Each getParser call
 * creates a handler that maps poi elements to SimplePoiInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SimplePoiInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 著名建筑
 */
public class FamousStoreBuildingsTask implements IHttpTask<String> {

	private String type;

	@Override
	public String getLabel() {
		return "famous_store_buildings_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<SimplePoiInfo>(SimplePoiInfo.class, true,
				"poi");
	}

	/**
	 * The type is inserted without escaping; when unset it appears as "null".
	 */
	@Override
	public String getSubUrl() {
		return "<i n='famous_store_buildings' v='3.0'><sort_by>distance</sort_by><biz_type>"
				+ type + "</biz_type></i>";
	}

	@Override
	public void setParams(String params) {
		this.type = params;
	}

}
