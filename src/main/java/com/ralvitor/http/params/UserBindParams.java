/*
 * Account binding fields pno and code, empty unless passed to the two-argument constructor.
 */
package com.ralvitor.http.params;

/***
 * 账号绑定信息参数
 */
public class UserBindParams implements AbsParams {
	
	public String pno = "";
	public String code = "";

	public UserBindParams() {
	}

	public UserBindParams(String pno, String code) {
		this.pno = pno;
		this.code = code;
	}
	
}
