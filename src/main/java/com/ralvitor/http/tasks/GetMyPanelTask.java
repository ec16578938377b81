/*
 * Requests the user's panel with fixed paging and no parameters, and parses the reply into
 * MyPanelInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.MyPanelInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class GetMyPanelTask implements IHttpTask {

	@Override
	public String getLabel() {
		return "get_my_panel_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		// Builds a new handler on each call. The label is passed as the third argument, where the
		// news tasks pass an element name.
		return new SimpleXMLHandler<>(MyPanelInfo.class, false, getLabel());
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_my_panel' v='3.0' start='0' num='10'></i>";
	}

	/**
	 * The task takes no parameters, so this call is ignored.
	 */
	@Override
	public void setParams(Object params) {

	}

}
