/*
 * Requests one page of business base points, starting at the offset stored by setParams and always
 * asking for ten entries; a new MyPoiPointParser reads each reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.MyPoiPointParser;

public class MyPoiPointTask implements IHttpTask<Integer> {

	private int start;

	@Override
	public String getLabel() {
		return "get_my_biz_base_points_list_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_my_biz_base_points_list' v='3.0' start='" + start
				+ "' num='10'></i>";
	}

	@Override
	public void setParams(Integer params) {
		// A null offset falls back to 0, which requests the first page. An offset of 20 gives
		// start='20'.
		this.start = params == null ? 0 : params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyPoiPointParser();
	}

}
