/*
 * Builds a paged user search by name with a fixed page size of 10. The start offset is set through
 * setPage and the name through setParams, and one FindUsersHandler is reused for replies.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.FindUsersHandler;

public class FindUsersTask implements IHttpTask<String> {
	/**
	 * Sent as the num attribute, so each request asks for at most 10 results.
	 */
	private final static int size = 10;
	private FindUsersHandler handler = new FindUsersHandler();
	private String userName = "";
	private int start = 0;

	@Override
	public String getLabel() {
		return "find_users_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='find_users' v='3.0' start='" + start + "' num='" + size
				+ "'><user_name>" + escapeXml(userName) + "</user_name></i>";
	}

	/**
	 * A null name becomes "null" before escaping. The ampersand is replaced first so the added
	 * entities stay intact.
	 */
	private static String escapeXml(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * The value goes straight into the start attribute without changes.
	 */
	public void setPage(int start) {
		this.start = start;
	}

	@Override
	public void setParams(String userName) {
		this.userName = userName;
	}

}
