/*
 * Fetches the replies to a check-in, ten per page. A new handler on each call maps check_in
 * elements to CheckinRelayInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.CheckinRelayInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 签到详情
 */
public class CheckinDetailTask implements IHttpTask<String[]> {
	private String[] p;

	@Override
	public String getLabel() {
		return "get_replies_by_check_in_id_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<CheckinRelayInfo>(CheckinRelayInfo.class,
				true, "check_in", "check_ins");
	}

	/**
	 * p[0] is the start offset and p[1] is the check-in id. The array must hold at least two
	 * elements and must be set first, or an exception is thrown.
	 */
	@Override
	public String getSubUrl() {
		return String
				.format("<i n='get_replies_by_check_in_id' v='3.0' start='%s' num='10'><check_in_id>%s</check_in_id></i>",
						p[0], p[1]);
	}

	@Override
	public void setParams(String[] params) {
		this.p = params;
	}

}
