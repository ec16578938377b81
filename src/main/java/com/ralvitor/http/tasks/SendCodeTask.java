/*
 * Requests a verification code for a phone number and parses the reply with a handler held by the
 * task. A default params object lets getSubUrl run before setParams.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.UserBindParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.UserBindHandler;

/**
 * 
 * 
 * 按手机号发送验证码
 * 
 * 
 */
public class SendCodeTask implements IHttpTask<UserBindParams> {

	private UserBindHandler handler = new UserBindHandler();
	/**
	 * setParams replaces this without a null check, so passing null makes getSubUrl fail.
	 */
	private UserBindParams params = new UserBindParams();

	@Override
	public String getLabel() {
		return "code_by_user_phone_v_2_1";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		String str = "<i n='code_by_user_phone' v='2.1'><phone>%s</phone></i>";
		// The phone number is inserted unescaped; a null pno becomes the text "null".
		String str1 = String.format(str, params.pno);
		return str1;
	}

	@Override
	public void setParams(UserBindParams params) {
		this.params = params;
	}

}
