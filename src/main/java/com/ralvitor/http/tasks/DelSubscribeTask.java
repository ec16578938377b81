/*
 * Builds an unsubscribe request for one poi id, and parses the reply with a new DescribeParser on
 * each call.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class DelSubscribeTask implements IHttpTask<String> {

	private String poi;

	@Override
	public String getLabel() {
		return "del_subscribe_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	/**
	 * When poi is unset, String.format writes it as "null".
	 */
	@Override
	public String getSubUrl() {
		return String
				.format("<i n='del_subscribe' v='3.0'><poi_id>%s</poi_id></i>",
						poi);
	}

	@Override
	public void setParams(String params) {
		this.poi = params;
	}

}
