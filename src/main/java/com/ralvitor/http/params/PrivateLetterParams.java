/*
 * Private letter fields: recipient id and text, plus a final send_channel fixed to "local_letter"
 * that cannot be reassigned.
 */
package com.ralvitor.http.params;

public class PrivateLetterParams {
	
	/**
	 * 参数i_user_id （登陆用户ID，必须） to_user_id（收信人的用户ID，必须） info（私信内容）;send_channel（发送号箱类型，默认直接发往网络邮箱，如果发往本地邮箱则为'local_letter'）
	 * 
	 */
	
	public String to_user_id = "" ;
	public String info = "" ;
	public final String send_channel = "local_letter" ;
}
