/*
 * Reports a visit to a famous-store product: setParams stores the product id, getSubUrl embeds it
 * in the request, and the reply is read as desc text.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

/**
 * 名店产品访问计数
 */
public class GetFamousStoreVisitProductTask implements IHttpTask<String> {

	private String id;

	@Override
	public String getLabel() {
		return "famous_store_visit_production_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	@Override
	public String getSubUrl() {
		// setParams must run first; otherwise id is null and the fragment contains the text
		// "null".
		return "<i n='famous_store_visit_production' v='3.0'><production_id>"
				+ id + "</production_id></i>";
	}

	@Override
	public void setParams(String params) {
		this.id = params;
	}
}
