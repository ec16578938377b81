/*
 * Builds the send_private_letter request from PrivateLetterParams and parses the result with one
 * ResultHandler held by the task. setParams must be called before getSubUrl.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.PrivateLetterParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/*
 * 发送会新消息
 */
public class SendMessageTask implements IHttpTask<PrivateLetterParams> {

	private PrivateLetterParams params;
	private ResultHandler handler = new ResultHandler();
	
	@Override
	public void setParams(PrivateLetterParams t) {
		this.params = t;
	}

	@Override
	public String getLabel() {
		return "send_private_letter_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		// sns_names is always local_letter; only the message text is escaped, while to_user_id is
		// inserted as given.
		return "<i n='send_private_letter' v='3.0'><to_user_id>" + params.to_user_id + "</to_user_id><info>" + AbsSimpleTask.escapeXml(params.info) + "</info><sns_names>local_letter</sns_names></i>";
	}

}
