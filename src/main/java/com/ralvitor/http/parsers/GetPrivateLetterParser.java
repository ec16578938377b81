/*
 * Parses each private_letter element into a PrivateLetterInfo; CheckinRelayInfo reuses the same
 * fields.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PrivateLetterInfo;

/**
 * 私信列表: &lt;private_letter&gt;{id, info, user_id, user_name, created_at}
 */
public class GetPrivateLetterParser extends SimpleXMLHandler<PrivateLetterInfo> {

	public GetPrivateLetterParser() {
		super(PrivateLetterInfo.class, true, "private_letter");
	}
}
