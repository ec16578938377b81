package com.ralvitor.http.parsers;

import com.ralvitor.http.info.MessageInfo;

/**
 * 普通消息列表: &lt;msg&gt;{id, msg_type, user_id, user_name, info}
 */
public class GetMessageParser extends SimpleXMLHandler<MessageInfo> {

	public GetMessageParser() {
		// true means a list, with one MessageInfo per msg element.
		super(MessageInfo.class, true, "msg");
	}
}
