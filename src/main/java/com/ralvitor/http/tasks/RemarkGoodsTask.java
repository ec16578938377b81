/*
 * Posts a remark on a goods item from GoodsRemarkParams, escaping pid, gid, info and sns into
 * parent_id, goods_id, info and sns_names. One ResultHandler kept by the task is returned for
 * every reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class RemarkGoodsTask implements IHttpTask<GoodsRemarkParams> {

	private ResultHandler handler = new ResultHandler();
	/**
	 * This default lets getSubUrl run before any setParams call. Its null fields would be written
	 * as the text null.
	 */
	private GoodsRemarkParams params = new GoodsRemarkParams();

	@Override
	public String getLabel() {
		return "remark_goods_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='remark_goods' v='3.0'>" + "<parent_id>" + escapeXml(params.pid)
				+ "</parent_id>" + "<goods_id>" + escapeXml(params.gid) + "</goods_id>"
				+ "<info>" + escapeXml(params.info) + "</info>" + "<sns_names>"
				+ escapeXml(params.sns) + "</sns_names>" + "</i>";
	}

	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(GoodsRemarkParams params) {
		// Passing null leaves the current params unchanged instead of clearing them.
		if(params != null) {
			this.params = params;
		}
	}


	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}



}
