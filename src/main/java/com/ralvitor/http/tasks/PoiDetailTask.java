/*
 * Requests the detail of one poi by id. A single PoiDetailParser is created with the task and
 * returned by each getParser call, so repeated runs reuse that parser.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.PoiDetailParser;

public class PoiDetailTask implements IHttpTask<String> {

	private String id;
	private PoiDetailParser parser = new PoiDetailParser();

	@Override
	public String getLabel() {
		return "get_my_poi_detail_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// If setParams was never called, id is null and String.format writes the text null.
		return String
				.format("<i n='get_my_poi_detail' v='3.0'><poi_id>%s</poi_id></i>",
						id);
	}

	@Override
	public void setParams(String id) {
		this.id = id;
	}

	
	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

}
