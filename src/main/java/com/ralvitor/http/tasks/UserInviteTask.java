/*
 * Builds an invite request holding email, password and inviting channel, each escaped by xmlText,
 * and returns one shared ResultHandler for the reply. params is null until setParams runs, so
 * getSubUrl must come after it.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.UserInviteParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class UserInviteTask implements IHttpTask<UserInviteParams>{
	private UserInviteParams params;
	private ResultHandler handler = new ResultHandler();
	
	@Override
	public String getLabel() {
		return "invite_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='invite' v='3.0' ><mail>"+
		xmlText(params.email)+"</mail><password>"+xmlText(params.password)+"</password><inviting_channel>"+
		xmlText(params.channel)+"</inviting_channel></i>";
	}

	private static String xmlText(Object value) {
		// Escapes & before the other characters so that entities produced here are not escaped
		// twice; a null value becomes "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public void setParams(UserInviteParams params) {
		this.params = params;
	}

}
