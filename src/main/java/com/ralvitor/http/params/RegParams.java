/*
 * Registration fields name, password, mail and inviter, all empty strings unless the four-argument
 * constructor assigns them in that order.
 */
package com.ralvitor.http.params;

/***
 * 用户注册信息参数
 */
public class RegParams implements AbsParams {
	public String name = "";
	public String pass = "";
	public String mail = "";
	public String inviter = "";

	public RegParams() {
	}

	public RegParams(String name, String pass, String mail, String inviter) {
		this.name = name;
		this.pass = pass;
		this.mail = mail;
		this.inviter = inviter;
	}
}
