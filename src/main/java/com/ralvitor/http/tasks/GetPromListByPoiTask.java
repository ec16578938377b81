/*
 * Requests a page of promotions for a single POI with a fixed page size of 10. The POI id comes
 * from setParams and the offset from setStart, and one GetPromListByPoiHandler is shared by all
 * requests from this task.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetPromListByPoiHandler;

public class GetPromListByPoiTask implements IHttpTask<String> {
	
	private GetPromListByPoiHandler handler = new GetPromListByPoiHandler();
	
	/**
	 * This is the id sent when setParams is never called.
	 */
	private String poiId = "40641";
	
	private int start = 0;
	/**
	 * No setter exists, so every request asks for 10 items.
	 */
	private int num = 10;
	
	public void setStart(int start) {
		this.start = start;
	}

	@Override
	public String getLabel() {
		return "get_promotions_by_poi_id_v_3_0";
	}

	@Override
	public String getSubUrl() {
		String str = "<i n='get_promotions_by_poi_id' v='3.0' start='" + start
				+ "' num='" + num + "'><poi_id>" 
				+ poiId + "</poi_id></i>";
		return str;
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public void setParams(String t) {
		this.poiId = t;
	}

}
