/*
 * Pairs a POI id string, empty by default, with a Page created by new Page(10).
 */
package com.ralvitor.http.params;

import com.ralvitor.logic.fam.Page;

/**
 * 参数i_user_id:（登录用户的用户ID，必须）, start:公告列表访问的开始序号，从0开始；
 * num：需要获取的条数，默认10条…
 */
public class GetGpMsgParam {

	
	public String poiId = ""; // POI的ID

	public Page page = new Page(10);
	
}
