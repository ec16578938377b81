package com.ralvitor.http.info;

public class UserCheckinsInfo {
	public String sys_datetime = "";
	public String user_id = "";
	public String user_name = "";
	public String image_url = "";
	
	/**
	 * Null until set, unlike the string fields; check it before iterating.
	 */
	public BaseListInfo<CheckinInfo> check_ins = null;
}
