/*
 * Summary data for a user's panel: name, avatar, points and per-category message counts, all held
 * as strings that default to empty.
 */
package com.ralvitor.http.info;

public class MyPanelInfo {
	public String user_name = "";
	public String points = "";	//积分
	public String msg_counts = ""; // 消息总数
	public String image_url = "";	//用户头像
	
	public String subscribe_msg_counts = "";	//订阅的消息信息
	public String private_letter_msg_counts = "";	//私信消息
	public String share_msg_counts = "";	//分享信息
	public String sys_msg_counts = "";	//系统消息
}
