/*
 * Lists the insurance applications of one poi. setParams stores the poi id, getSubUrl wraps it in
 * poi_id, and each reply is parsed into InsureOffer objects from offer elements.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.InsureOffer;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class MyInsuranceTask implements IHttpTask<String> {
	
	private String poi;

	@Override
	public String getLabel() {
		return "my_insurance_apps_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='my_insurance_apps' v='3.0'><poi_id>" + poi
				+ "</poi_id></i>";
	}

	@Override
	public void setParams(String params) {
		poi = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler(InsureOffer.class, true, "offer");
	}

}
