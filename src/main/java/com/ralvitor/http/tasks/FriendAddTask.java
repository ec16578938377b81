/*
 * Sends one friend request covering several user ids joined into a single ids element, and reads
 * the reply with one ResultHandler.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

public class FriendAddTask implements IHttpTask<String[]> {
	private ResultHandler addHandler = new ResultHandler();

	/**
	 * Defaults to an empty array, so the request carries an empty ids element until setParams
	 * runs.
	 */
	private String[] ids = new String[0];

	@Override
	public String getLabel() {
		return "add_friend_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return addHandler;
	}

	@Override
	public String getSubUrl() {
		// comma-separated list of the user ids
		String userid = "";
		// For {"3","8","9"}, the loop yields "3,8,9" with no trailing comma, and a single id is
		// used alone.
		for (int i = 0; i < ids.length; i++) {
			if (i == 0) {
				userid = ids[0];
			} else {
				userid += "," + ids[i];
			}
		}
		return "<i n='add_as_friends' v='2.1'><ids>" + userid + "</ids></i>";
	}

	@Override
	public void setParams(String[] ids) {
		this.ids = ids;
	}

}
