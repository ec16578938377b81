/*
 * Message entry exposed through IMessage, whose display name is derived from its numeric type
 * code.
 */
package com.ralvitor.http.info;

public class MessageInfo implements IMessage{
	public String msg_type = "";	//1：好友邀请，2：小贴士提示，3：通知，4：广告信息
	public String user_name = "";	//发送者名称
	public String user_id = "";		//发送者ID
	public String info = "";
	public String id = "";
	/**
	 * Caches the resolved name and stays null until getName runs.
	 */
	private String mn;
	@Override
	public String getDatetime() {
		// No timestamp is carried, so the datetime is always empty.
		return "";
	}

	@Override
	public String getInfo() {
		return info;
	}

	@Override
	public String getName() {
		// The lookup runs only while mn is null, so an unknown msg_type such as "5" leaves it null
		// and returns null. Once a name is cached, later changes to msg_type are not reflected.
		if(mn == null){
			if("1".equals(msg_type)){
				mn = "好友邀请";
			}else if("2".equals(msg_type)){
				mn = "小贴士提示";
			}else if("3".equals(msg_type)){
				mn = "通知";
			}else if("4".equals(msg_type)){
				mn = "广告信息";
			}
		}
		return mn;
	}

	@Override
	public String getId() {
		return id;
	}

}
