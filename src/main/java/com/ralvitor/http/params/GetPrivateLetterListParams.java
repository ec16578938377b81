package com.ralvitor.http.params;

public class GetPrivateLetterListParams {
	
	/**
	 * i_user_id （登录用户的用户ID，必须） from_user_id （私信发送人的用户ID，必须） lasted_datetime（获取数据的最后更新时间，默认无）
	 * start:私信列表访问的开始序号，从0开始；
	 */
	public String user_id = "" ;//from_user_id
	public String lasted_datetime = "";
	/**
	 * Final, so every request asks for 10; only start moves.
	 */
	public final int num = 10 ;
	public int start = 0 ;
}
