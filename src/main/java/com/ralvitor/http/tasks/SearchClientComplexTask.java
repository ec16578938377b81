/*
 * Searches the clients of a poi by keywords, starting at the offset in args[0] and asking for up
 * to 10000 results. One SearchClientComplexParser kept by the task reads every reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SearchClientComplexParser;

public class SearchClientComplexTask implements IHttpTask<String[]> {

	private String[] args;
	private SearchClientComplexParser parser = new SearchClientComplexParser();

	@Override
	public String getLabel() {
		return "search_client_complex_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// args needs at least three entries, in the order start offset, poi id, key words, and
		// each one is escaped. For example, key words "a&b" are sent as a&amp;b.
		return String
				.format("<i n='search_client_complex' v='3.0' start='%s' num='10000'>"
						+ "<poi_id>%s</poi_id>" + "<key_words>%s</key_words>"
						+ "</i>", escapeXml(args[0]), escapeXml(args[1]),
						escapeXml(args[2]));
	}

	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(String[] params) {
		args = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

}
