/*
 * Name and password for a login request, empty unless passed to the two-argument constructor.
 */
package com.ralvitor.http.params;

/***
 * 用户登陆信息参数
 */
public class LoginParams implements AbsParams {
	
	public String name = "";
	public String pass = "";

	public LoginParams() {
	}

	public LoginParams(String name, String pass) {
		this.name = name;
		this.pass = pass;
	}
}
