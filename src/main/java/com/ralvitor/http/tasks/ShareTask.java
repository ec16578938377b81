/*
 * Builds the share request from a ShareParam and parses the reply with a new DescribeParser per
 * getParser call.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

/**
 * 点评发给某些人
 * 
 *
 */
public class ShareTask implements IHttpTask<ShareParam> {

	private ShareParam p;

	@Override
	public void setParams(ShareParam t) {
		p = t;
	}

	@Override
	public String getLabel() {
		return "share_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		// A new parser per call means no parse state carries over between requests.
		return new DescribeParser();
	}

	@Override
	public String getSubUrl() {
		// All four fields are inserted unescaped, and a null field is formatted as the text
		// "null".
		return String.format("<i n='share' v='3.0'><tab_id>%s</tab_id><tab_name>"+
				"%s</tab_name><to_user_ids>%s</to_user_ids><sns_names>"+
				"%s</sns_names></i>",p.tab_id, p.tab_name,p.to_user_ids,p.sns_names);

	}



}
