/*
 * Invite request fields; userId is read from MPApplication.appContext as each instance is built,
 * so appContext must be non-null then or construction throws.
 */
package com.ralvitor.http.params;

import com.ralvitor.application.MPApplication;

/**
 * 用户邀请的请求参数
 */
public class UserInviteParams implements AbsParams {
	/**
	 * 当前注册用户的userId
	 */
	public String userId = MPApplication.appContext.userId;

	/**
	 * 邮箱地址
	 */
	public String email = "";
	/**
	 * 邮箱密码
	 */
	public String password = "";
	
	/**
	 * Each row is a {code, name} pair whose code equals its index, running from "0" to "9".
	 */
	public static String[][] CHANNELS = {
			{
				"0",
				"selfdef",
			},
			{
				"1",
				"msn",
			},
			{
				"2",
				"163",
			},
			{
				"3",
				"126",
			},
			{
				"4",
				"yeah",
			},
			{
				"5",
				"hotmail",
			},
			{
				"6",
				"live",
			},
			{
				"7",
				"sina",
			},
			{
				"8",
				"sohu",
			},
			{
				"9",
				"tom",
			},
	};
	
	/**
	 * Starts as the code of the first row, "0".
	 */
	public String channel = CHANNELS[0][0];
}
