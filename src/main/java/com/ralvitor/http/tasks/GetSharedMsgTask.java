/*
 * Requests one page of shared messages for a user and parses each msg element into a
 * SharedMsgInfo. setParams supplies a String[] holding the offset, then the user id.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SharedMsgInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 
 * @category 获取分享信息. 
 *
 */
public class GetSharedMsgTask implements IHttpTask<String[]> {
	
	private String[] args;

	@Override
	public String getLabel() {
		return "get_shared_msgs_by_user_id_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// The array is the varargs list, so args[0] fills start and args[1] user_id, and any
		// entries beyond the second are ignored.
		String str = String.format("<i n='get_shared_msgs_by_user_id' v='3.0' start='%s' num='10'><user_id>%s</user_id></i>",
				args);
		return str;
	}

	@SuppressWarnings("unchecked")
	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<SharedMsgInfo>(SharedMsgInfo.class, true, "msg");
	}

	@Override
	public void setParams(String[] t) {
		args = t;
	}

}
