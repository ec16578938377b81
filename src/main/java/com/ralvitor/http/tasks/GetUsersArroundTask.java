/*
 * Describes the argument-free get_users_around call through AbsSimpleTask, supplying a fixed XML
 * element with no placeholder, its label, and one GetUsersArroundHandler reused for every parse.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetUsersArroundHandler;

public class GetUsersArroundTask extends AbsSimpleTask {

	private GetUsersArroundHandler handler = new GetUsersArroundHandler();

	@Override
	public String getParamXml() {
		return "<i n='get_users_around' v='3.0'></i>";
	}

	@Override
	public String getLabel() {
		return "get_users_around_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}
}
