/*
 * Provides the registration request template, its label and a reused UserRegisterHandler for
 * AbsSimpleTask to fill and send.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.UserRegisterHandler;

public class UserRegisterTask extends AbsSimpleTask {
	private UserRegisterHandler handler = new UserRegisterHandler();
	@Override
	public String getParamXml() {
		// Four %s slots, in this order: user name, password, email, inviter name.
		return "<i n='user_register' v='3.0'><user_name>%s</user_name><password>%s</password><email_addr>%s</email_addr><inviter_name>%s</inviter_name> </i>";

	}

	@Override
	public String getLabel() {
		return "user_register_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

}
