/*
 * Builds a bank-card modification request through AbsSimpleTask. args[0] fills the selected ids
 * slot and is XML-escaped if it is a String, and one ResultHandler reads the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.ResultHandler;

/**
 * 修改我的银行卡
 */
public class EditCreditCardTask extends AbsSimpleTask {

	private ResultHandler handler = new ResultHandler();

	@Override
	public String getParamXml() {
		return "<i n='modify_my_bank_cards' v='3.0'><selected_ids>%s</selected_ids></i>";
	}

	@Override
	public String getLabel() {
		return "modify_my_bank_cards_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}
}
