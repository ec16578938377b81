/*
 * Fetches the second-level place categories under a parent id. setParams stores the id, and
 * getSubUrl wraps it in a parent_id element; the held GetPoiCateParser parses the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetPoiCateParser;

public class GetPoiCateTask implements IHttpTask<String> {
	private GetPoiCateParser parser = new GetPoiCateParser();
	/**
	 * Empty until setParams runs, which gives an empty parent_id element.
	 */
	private String pid = "";

	@Override
	public String getLabel() {
		return "get_my_poi_2nd_cates_by_parent_id_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_my_poi_2nd_cates_by_parent_id' v='3.0'><parent_id>" + pid + "</parent_id></i>";
	}

	@Override
	public void setParams(String param) {
		pid = param;
	}

}
