/*
 * Posts a news item from a MakeFreshNewsParams. getSubUrl escapes five of its fields into the
 * parent_id, poi_id, name_or_addr, info and sns_names elements, and a new DescribeParser reads
 * each reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.MakeFreshNewsParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class MakeFreashNewsTask implements IHttpTask<MakeFreshNewsParams> {
	
	private MakeFreshNewsParams param;

	@Override
	public String getLabel() {
		return "make_fresh_news_v_3_0";
	}

	/**
	 * param must be set through setParams first, because a null param throws NullPointerException.
	 * A null field is written as the text null.
	 */
	@Override
	public String getSubUrl() {
		return "<i n='make_fresh_news' v='3.0'>" + "<parent_id>" + escapeXml(param.parent_id)
				+ "</parent_id>" + "<poi_id>" + escapeXml(param.poi_id) + "</poi_id>"
				+ "<name_or_addr>" + escapeXml(param.name_or_addr) + "</name_or_addr>"
				+ "<info>" + escapeXml(param.info) + "</info>" + "<sns_names>"
				+ escapeXml(param.sns_names) + "</sns_names>" + "</i>";
	}

	/**
	 * The ampersand goes first so the later entities stay intact. For example, "x&y" becomes
	 * "x&amp;y".
	 */
	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(MakeFreshNewsParams params) {
		param = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

}
