/*
 * Friend list query for a uid, with an int start defaulting to 0 and a page size fixed at 10.
 */
package com.ralvitor.http.params;

public class GetFriendListParams {
	
	/**
	 * 参数i_user_id:(登录用户的用户Id，必须) start:公告列表访问的开始序号，从0开始；
	 * uid：需要获取的列表的用户id
	 */
	public String uid = "" ;
	public int start ;
	public final int num = 10 ;
}
