/*
 * Posts a remark on a bulletin from GoodsRemarkParams, using its gid as the bulletin id and its
 * info as the text. One ResultHandler created with the task reads every reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class RemarkBulletinTask implements IHttpTask<GoodsRemarkParams> {

	private ResultHandler handler = new ResultHandler();
	/**
	 * Starts with a default GoodsRemarkParams so getSubUrl has values even before setParams runs.
	 */
	private GoodsRemarkParams params = new GoodsRemarkParams();
	@Override
	public String getLabel() {
		return "remark_bulletin_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return String
				.format("<i n='remark_bulletin' v='3.0'><bulletin_id>%s</bulletin_id><info>%s</info></i>",
						escapeXml(params.gid), escapeXml(params.info));
	}

	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(GoodsRemarkParams params) {
		// A null argument is ignored, so the previous params, or the default, stay in place.
		if(params != null) {
			this.params = params;
		}
	}


	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

}
