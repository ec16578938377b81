/*
 * Builds a change-password request through AbsSimpleTask's two-slot template. args[0] fills the
 * old password and args[1] fills the new one, and each String value is XML-escaped.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ChangePasswordHandler;

/**
 * 更改密码
 */
public class ChangePasswordTask extends AbsSimpleTask {

	private ChangePasswordHandler handler = new ChangePasswordHandler();

	/**
	 * The arguments need at least two elements, or String.format throws
	 * MissingFormatArgumentException.
	 */
	@Override
	public String getParamXml() {
		return "<i n='change_password' v='3.0'><old_password>%s</old_password><password>%s</password></i>";
	}

	@Override
	public String getLabel() {
		return "change_password_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}
}
