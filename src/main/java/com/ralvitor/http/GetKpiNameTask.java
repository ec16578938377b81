/*
 * Request task for the names of the three rating KPIs; it takes no parameters, so setParams does
 * nothing.
 */
package com.ralvitor.http;

import com.ralvitor.http.info.KpiNameInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 获取三项评分(kpi)的名称
 */
public class GetKpiNameTask implements IHttpTask<Object> {

	@Override
	public String getLabel() {
		return "get_kpi_names_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		// The parser is keyed on the same name that getLabel returns.
		return new SimpleXMLHandler<KpiNameInfo>(KpiNameInfo.class, false,
				"get_kpi_names_v_3_0");
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_kpi_names' v='3.0'></i>";
	}

	@Override
	public void setParams(Object params) {

	}
}
