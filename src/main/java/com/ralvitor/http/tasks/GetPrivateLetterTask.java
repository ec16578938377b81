/*
 * Requests one page of private letters for a user. The params set by setParams supply the offset,
 * user id and lasted_datetime value, and the single GetPrivateLetterParser created with the task
 * is returned on every getParser call.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GetPrivateLetterListParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetPrivateLetterParser;

public class GetPrivateLetterTask implements IHttpTask<GetPrivateLetterListParams> {

	private GetPrivateLetterListParams params;
	private GetPrivateLetterParser parser = new GetPrivateLetterParser();

	@Override
	public String getLabel() {
		return "get_private_letters_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// The page size is fixed at 10; params must be set before this call because all three
		// values are read from it.
		return String.format("<i n='get_private_letters' v='3.0' start='%s' num='%s'>" 
				+ "<user_id>%s</user_id>" 
				+ "<lasted_datetime>%s</lasted_datetime>"
				+ "</i>",
				params.start,
				10,
				params.user_id,
				params.lasted_datetime);
	}

	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

	@Override
	public void setParams(GetPrivateLetterListParams t) {
		params = t;
	}

}
