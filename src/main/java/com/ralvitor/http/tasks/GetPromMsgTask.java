/*
 * Requests one page of subscribed promotion messages for a user and parses each promotion element
 * into a PromMessage. The String[] from setParams fills the offset and user id.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PromMessage;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 
 * @category 获取档期信息 (我关注的档期)
 *
 */
public class GetPromMsgTask implements IHttpTask<String[]> {

	private String[] args;

	@Override
	public String getLabel() {
		return "get_subscribe_msgs_by_user_id_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// The array itself becomes the format arguments: args[0] fills start and args[1] user_id.
		// Extra entries are ignored, and fewer than two throws MissingFormatArgumentException.
		return String.format("<i n='get_subscribe_msgs_by_user_id' v='3.0' start='%s' num='10'><user_id>%s</user_id></i>",
				args);
	}

	@SuppressWarnings("unchecked")
	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<PromMessage>(PromMessage.class, true, "promotion");
	}

	@Override
	public void setParams(String[] t) {
		args = t;
	}

}
