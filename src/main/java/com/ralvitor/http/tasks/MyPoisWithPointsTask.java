/*
 * Requests pois with points, filling the start, first category id and sort order from a string
 * array in that order; replies become PoiWithPointsInfo objects read from poi elements.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PoiWithPointsInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class MyPoisWithPointsTask implements IHttpTask<String[]> {
	
	private String[] args;

	@Override
	public String getLabel() {
		return "get_my_pois_with_points_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// args is passed as the varargs array itself, so it must hold at least three entries.
		// Fewer entries make String.format throw MissingFormatArgumentException, and extra entries
		// are ignored.
		return String.format(
				"<i n='get_my_pois_with_points' v='3.0' start='%s' num='10'>"
						+ "<my_poi_1st_cate_id>%s</my_poi_1st_cate_id>"
						+ "<sort_by>%s</sort_by>" + "</i>", args);
	}

	@Override
	public void setParams(String[] params) {
		args = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler(PoiWithPointsInfo.class, true, "poi");
	}

}
