/*
 * Shared message exposed as an IMessage with no datetime. It is named after the friend rather than
 * the user who sent it.
 */
package com.ralvitor.http.info;

public class SharedMsgInfo implements IMessage{
	public String id = "";
	public String user_id = "";
	public String user_name = "";
	public String info = "";
	public String tab_id = "";
	public String friend_name = "";
	public String friend_id = "";
	public String tab_name = "";
	@Override
	public String getDatetime() {
		return "";
	}

	@Override
	public String getInfo() {
		return info;
	}

	@Override
	public String getName() {
		// Returns friend_name, not user_name, as the displayed name.
		return friend_name;
	}

	@Override
	public String getId() {
		return id;
	}

}
