/*
 * Builds the login request from a user name and password, escaping both. Replies go to one
 * LoginHander held in a public field, so callers can read the result from that same instance after
 * parsing.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.LoginParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.LoginHander;

public class LoginTask implements IHttpTask<LoginParams> {
	public LoginHander loginHander = new LoginHander();
	private LoginParams params = null;

	@Override
	public String getLabel() {
		return "login_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// If setParams was never called, a default LoginParams is created so that format has
		// values to fill. Any null field is written as the text null.
		if(params == null) {
			params = new LoginParams();
		}
		String format = "<i n='login' v='3.0'><user_name>%s</user_name><password>%s</password></i>";
		return String.format(format, escapeXml(params.name), escapeXml(params.pass));
	}

	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(LoginParams params) {
		this.params = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return loginHander;
	}

}
