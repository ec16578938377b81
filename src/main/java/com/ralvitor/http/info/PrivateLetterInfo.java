/*
 * Private letter exposed as an IMessage. The sender name serves as the name and created_at as the
 * datetime, while id and text pass straight through.
 */
package com.ralvitor.http.info;

public class PrivateLetterInfo implements IMessage{
	public String id = "";
	public String info = "";
	public String user_id = "";
	public String created_at = "";
	public String user_name = "";
	@Override
	public String getDatetime() {
		return created_at;
	}

	@Override
	public String getInfo() {
		return info;
	}

	@Override
	public String getName() {
		return user_name;
	}

	@Override
	public String getId() {
		return id;
	}

}
