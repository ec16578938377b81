/*
 * Requests the detail of the system points with a fixed body and no parameters, and hands each
 * reply to a new MySysPointParser.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.MySysPointParser;

public class MySysPointTask implements IHttpTask {

	@Override
	public String getLabel() {
		return "get_my_sys_points_detail_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_my_sys_points_detail' v='3.0'></i>";
	}

	@Override
	public void setParams(Object params) {
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MySysPointParser();
	}

}
