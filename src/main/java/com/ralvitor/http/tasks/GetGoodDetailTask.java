/*
 * Builds the goods-detail request. setParams stores the goods id, getSubUrl wraps it in an id
 * element, and the handler held for the task's life parses the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetGoodsDetailHandler;

public class GetGoodDetailTask implements IHttpTask<String> {
	private GetGoodsDetailHandler handler = new GetGoodsDetailHandler();
	/**
	 * Empty until setParams runs, so an unset task sends an empty id element.
	 */
	private String goodId = "";

	@Override
	public String getLabel() {
		return "get_goods_detail_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_goods_detail' v='3.0'><id>" + goodId + "</id></i>";
	}

	@Override
	public void setParams(String param) {
		goodId = param;
	}
}
