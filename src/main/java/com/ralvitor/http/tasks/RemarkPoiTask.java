/*
 * Posts a rating remark on a poi. setParams stores RemarkPoiParams, and getSubUrl escapes its
 * parent and poi ids, its three kpi levels, its text and its sns names into the body. Each reply
 * is read by a new SimpleXMLHandler that maps into ResultInfo, with false as its flag and
 * remark_poi_v_3_0, the same string as the label, as the element name.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;
import com.ralvitor.logic.gp.ResultInfo;

public class RemarkPoiTask implements IHttpTask<RemarkPoiParams> {
	
	private RemarkPoiParams param;

	@Override
	public String getLabel() {
		return "remark_poi_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// param must be set through setParams first, because a null param throws
		// NullPointerException. Null fields are written as the text null.
		return "<i n='remark_poi' v='3.0'>" + "<parent_id>" + escapeXml(param.parent_id)
				+ "</parent_id>" + "<poi_id>" + escapeXml(param.poi_id) + "</poi_id>"
				+ "<kpi1_level>" + escapeXml(param.kpi1_level) + "</kpi1_level>"
				+ "<kpi2_level>" + escapeXml(param.kpi2_level) + "</kpi2_level>"
				+ "<kpi3_level>" + escapeXml(param.kpi3_level) + "</kpi3_level>"
				+ "<info>" + escapeXml(param.info) + "</info>" + "<sns_names>"
				+ escapeXml(param.sns_names) + "</sns_names>" + "</i>";
	}

	/**
	 * Escaping the ampersand first keeps "&lt;" and the other added entities from becoming
	 * "&amp;lt;" and the like.
	 */
	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(RemarkPoiParams params) {
		param = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler(ResultInfo.class, false, "remark_poi_v_3_0");
	}

}
