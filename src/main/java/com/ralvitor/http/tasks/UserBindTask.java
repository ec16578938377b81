/*
 * Builds the phone-binding request XML from a code and a phone number, and returns one reused
 * UserBindHandler for the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.UserBindParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.UserBindHandler;

public class UserBindTask implements IHttpTask<UserBindParams>{
    private UserBindHandler handler = new UserBindHandler();
    /**
     * Starts as an empty params object, so getSubUrl works even before setParams is called.
     */
    private	UserBindParams params = new UserBindParams();
	@Override
	public String getLabel() {
		return "user_bind_phone_v_2_1";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		String req="<i n='user_bind_phone' v='2.1'><code>%s</code><phone>%s</phone></i>";
		// Both values pass through xmlText before insertion, so markup characters in them cannot
		// change the element structure.
		return String.format(req,xmlText(params.code),xmlText(params.pno));
	}

	private static String xmlText(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public void setParams(UserBindParams params) {
		this.params  = params;
	}

}
