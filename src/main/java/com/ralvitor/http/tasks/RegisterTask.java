/*
 * Builds the register request from RegParams, escaping the user name, password, mail address and
 * inviter into their elements. A single UserRegisterHandler created with the task reads each
 * reply, so its result can be read from that one instance.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.RegParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.UserRegisterHandler;

public class RegisterTask implements IHttpTask<RegParams> {

	private RegParams params;
	private UserRegisterHandler handler = new UserRegisterHandler();
	@Override
	public String getLabel() {
		return "register_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// If setParams was never called, a default RegParams supplies the four format arguments.
		// Any null field is written as the text null.
		if(params == null) {
			params = new RegParams();
		}
		String format = "<i n='register' v='3.0'>"
				+ "<user_name>"
				+ "%s"
				+ "</user_name>"
				+ "<password>"
				+ "%s"
				+ "</password>"
				+ "<mail_addr>"
				+ "%s"
				+ "</mail_addr>"
				+ "<inviter_name>"
				+ "%s"
				+ "</inviter_name>" + "</i>";
		
		return String.format(format, escapeXml(params.name), escapeXml(params.pass),
				escapeXml(params.mail), escapeXml(params.inviter));
	}

	/**
	 * The ampersand is replaced first so the entities added later are not double-escaped.
	 */
	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(RegParams params) {
		this.params = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

}
