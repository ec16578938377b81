/*
 * Paging fields for a bid: a start value and a page size, kept as strings, with the size
 * defaulting to "10".
 */
package com.ralvitor.http.params;

public class BizParams {
	
	public String bid = "" ;
	public String start = "" ;
	public String num = "10" ;
}
