/*
 * Supplies the feedback request template, its label and a reused UserFeedbackHandler to
 * AbsSimpleTask.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.UserFeedbackHandler;

public class UserFeedbackTask extends AbsSimpleTask {
	private UserFeedbackHandler handler = new UserFeedbackHandler();
	@Override
	public String getParamXml() {
		// Two %s slots: the feedback text comes first and the contact detail second, so arguments
		// must follow that order.
		return "<i n='feedback' v='3.0'><info>%s</info><contacted_by>%s</contacted_by></i>";
	}

	@Override
	public String getLabel() {
		return "feedback_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}
}
