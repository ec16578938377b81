/*
 * Message-board post fields; recId defaults to "0" and the user, POI and text fields start as
 * empty strings.
 */
package com.ralvitor.http.params;

/**
 * 参数i_user_id:（登录用户的用户ID，必须） parent_id（回复的ID，新留言则无此参数） poi_id（留言Poi的ID，新留言此参数必须填写）
 * info（留言的内容）
 */
public class GpLetterParam {

	public String recId = "0";

	public String userId = "";

	public String poiId = "";

	public String info = "";
}
