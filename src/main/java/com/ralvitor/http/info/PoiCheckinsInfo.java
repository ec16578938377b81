/*
 * Check-ins at one point of interest, with that point's location and details; the check-in list
 * stays null until set.
 */
package com.ralvitor.http.info;

public class PoiCheckinsInfo {
	public String sys_datetime = "";
	public String poi_id = "";
	public String poi_lon = "";
	public String poi_lat = "";
	public String poi_name = "";
	public String poi_addr = "";
	public String kpi_level = "";
	public String distance = "";
	
	public BaseListInfo<CheckinInfo> check_ins = null;
}
