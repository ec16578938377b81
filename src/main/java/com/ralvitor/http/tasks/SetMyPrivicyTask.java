/*
 * Builds the set_my_privacy request from three scope values and parses the result with one
 * ResultHandler kept by the task.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.SetMyPrivicyParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/*
 * 设置隐私权限
 */
public class SetMyPrivicyTask implements IHttpTask<SetMyPrivicyParams> {

	private ResultHandler handler = new ResultHandler();
	/**
	 * Default lets getSubUrl run before setParams; setParams accepts null, after which getSubUrl
	 * fails.
	 */
	private SetMyPrivicyParams params = new SetMyPrivicyParams();

	@Override
	public String getLabel() {
		return "set_my_privacy_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		// mailBox, footPrint and personal map to the mailbox, footprint and personal info scope
		// elements, inserted without escaping.
		return "<i n='set_my_privacy' v='3.0'><mailbox_scope>" + params.mailBox + "</mailbox_scope><footprint_scope>" + params.footPrint + "</footprint_scope><personal_info_scope>" + params.personal
				+ "</personal_info_scope></i>";
	}

	@Override
	public void setParams(SetMyPrivicyParams t) {
		this.params = t;
	}

}
