/*
 * Describes the version 2.1 getprom call through AbsSimpleTask, supplying an XML template with one
 * %s slot inside pid, a label, and a new GetPromDetailHandler for each parse.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetPromDetailHandler;

public class GetPromTask extends AbsSimpleTask {

	@Override
	public String getParamXml() {
		return "<i n='getprom' v='2.1'><pid>%s</pid></i>";
	}

	@Override
	public String getLabel() {
		return "getprom_v_2_1";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new GetPromDetailHandler();
	}

}
