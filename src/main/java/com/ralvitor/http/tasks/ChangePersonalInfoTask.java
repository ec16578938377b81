/*
 * Builds a personal-info update request from ChangePersonalInfoParams. The gender text is
 * converted to a numeric code, and every other field is XML-escaped before it is concatenated into
 * the body. Each call creates a fresh DescribeParser for the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.ChangePersonalInfoParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class ChangePersonalInfoTask implements
		IHttpTask<ChangePersonalInfoParams> {

	private ChangePersonalInfoParams params;

	@Override
	public String getLabel() {
		return "change_my_personal_info_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	@Override
	public String getSubUrl() {
		// A missing parameter object is replaced by a default one, so the request is still built.
		if (params == null) {
			params = new ChangePersonalInfoParams();
		}
		// One gender string maps to 1 and the other to 0. Anything else, including null, stays 2.
		int p = 2;
		if ("男".equals(params.gender)) {
			p = 1;
		} else if ("女".equals(params.gender)) {
			p = 0;
		}
		return "<i n='change_my_personal_info' v='3.0'><real_name>"
				+ escapeXml(params.realName) + "</real_name><gender>" + p
				+ "</gender><xingzuo_id>" + escapeXml(params.constellationId)
				+ "</xingzuo_id><birthday>" + escapeXml(params.birth) + "</birthday><city_id>"
				+ escapeXml(params.cityId) + "</city_id><phone>" + escapeXml(params.phone)
				+ "</phone><mail>" + escapeXml(params.eamil) + "</mail></i>";

	}

	/**
	 * String.valueOf turns a null field into the text "null" before escaping. Ampersands are
	 * replaced first to avoid double escaping.
	 */
	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	@Override
	public void setParams(ChangePersonalInfoParams params) {
		this.params = params;
	}

}
