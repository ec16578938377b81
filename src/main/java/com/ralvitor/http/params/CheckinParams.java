/*
 * Plain holder of check-in request fields, each a string defaulting to empty; the Javadoc on
 * parent_id says which are required.
 */
package com.ralvitor.http.params;

public class CheckinParams {
	
	/**
	 * 发表签到的参数i_user_id （登陆用户ID，必须） parent_id（签到或者回复的ID，新签到则无此参数） poi_id（签到的Poi的ID，新签到此参数必须填写）info（签到的内容）
	 */
	public String parent_id = "";
	public String poi_id = "";
	public String info = "";
	public String sns_names = "";
}
