/*
 * Fetches remarks for one goods id a page at a time. setParams sets the id and setStart moves the
 * offset; getSubUrl writes both, with a fixed page size of 10.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GoodsCommentsHandler;

public class GetGoodsCommentsTask implements IHttpTask<String> {
	private GoodsCommentsHandler handler = new GoodsCommentsHandler();
	private String goodsId = "";
	private int start = 0;
	private int num = 10;
	
	/**
	 * Offset of the first remark, not a page number. For the third page of ten, pass 20, which
	 * gives start='20' num='10'.
	 */
	public void setStart(int start) {
	    this.start = start;
	}

	@Override
	public String getLabel() {
		return "get_remarks_by_goods_id_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_remarks_by_goods_id' v='3.0' start='" + start + "' num='" +num+ "'>"
		+ "<goods_id>" + goodsId + "</goods_id></i>";
	}


	@Override
	public void setParams(String param) {
		goodsId = param;
	}

}
