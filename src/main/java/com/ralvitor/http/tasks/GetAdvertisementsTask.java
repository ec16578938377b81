/*
 * Requests a page of advertisements, and each getParser call builds a handler that maps ad
 * elements to AdInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.AdInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class GetAdvertisementsTask implements IHttpTask<String[]> {

	private String[] p;

	@Override
	public String getLabel() {

		return "get_advertisements_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<AdInfo>(AdInfo.class, true, "ad");
	}

	/**
	 * p[0] is the start and p[1] is the count. The array must be set first and must hold two
	 * elements, or an exception is thrown.
	 */
	@Override
	public String getSubUrl() {
		return "<i n='get_advertisements' v='3.0' start='" + p[0] + "' num='" + p[1] + "'></i>";
	}

	@Override
	public void setParams(String[] params) {
		this.p = params;
	}

}
