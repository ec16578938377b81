/*
 * Parses each msg element into a RealMessageInfo holding the sender name and the text.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.RealMessageInfo;

/**
 * 实时消息列表: &lt;msg&gt;{sendor_name, info}
 */
public class GetRealMessageParser extends SimpleXMLHandler<RealMessageInfo> {

	public GetRealMessageParser() {
		super(RealMessageInfo.class, true, "msg");
	}
}
