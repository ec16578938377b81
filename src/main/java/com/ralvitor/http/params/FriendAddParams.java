/*
 * Wraps one comma-separated string of user ids, empty unless passed to the constructor.
 */
package com.ralvitor.http.params;

public class FriendAddParams implements AbsParams {
	
	/**
	 * ids 获取的用户Id为字符串，用逗号分开
	 */
	public String ids = "" ;
	public FriendAddParams(){}
	public FriendAddParams(String ids){
		this.ids = ids;
	}
	
}
