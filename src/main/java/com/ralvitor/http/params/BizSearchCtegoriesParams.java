/*
 * Carries an appid and a final expansions value of "1" that can never be reassigned.
 */
package com.ralvitor.http.params;

public class BizSearchCtegoriesParams {
	
	public String appid = "" ;
	/**
	 * 1: 二级分类扩展 , 仅此一种选项
	 */
	public final String expansions = "1" ;
}
