/*
 * Requests the replies to one fresh news item and parses each fresh_news element into
 * FreshNewsInfo with a SimpleXMLHandler created new on each call.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class GetFreshNewsRepliesTask implements IHttpTask<String[]> {
	
	private String[] p;

	@Override
	public AbsHandler<?> getParser() {
		return new SimpleXMLHandler<FreshNewsInfo>(FreshNewsInfo.class,true, "fresh_news","fresh_newses");
	}

	@Override
	public String getSubUrl() {
		// p[0] is the start offset and p[1] the fresh_news_id, so the array needs at least two
		// entries. {"10","7"} requests start='10' and id 7.
		return String.format("<i n='get_replies_by_fresh_news_id' v='3.0' start='%s' num='10'>"
				+ "<fresh_news_id>%s</fresh_news_id></i>",
				p[0],p[1]);
	}

	@Override
	public void setParams(String[] start) {
		this.p = start;
	}

	@Override
	public String getLabel() {
		return "get_replies_by_fresh_news_id_v_3_0";
	}

}
