/*
 * Group member: a UserInfo plus an admin flag that defaults to false.
 */
package com.ralvitor.http.info;

/**
 * 群组成员
 */
public class GpUserInfo extends UserInfo {
	private static final long serialVersionUID = 3348719265718023590L;
	public boolean isAdmin;
}
