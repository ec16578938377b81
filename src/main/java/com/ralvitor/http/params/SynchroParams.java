/*
 * Sync request fields for user id, mail, password and sns, all empty strings, with isActive true
 * by default.
 */
package com.ralvitor.http.params;

public class SynchroParams implements AbsParams {
	
	/**
	 * 同步用户注册Id
	 */
	public String userId = "" ;
	
	public String mail = "" ;

	/** 邮箱密码*/
	public String pass = "" ;
	
	public String sns = "" ;
	
	public boolean isActive = true;
	
}
