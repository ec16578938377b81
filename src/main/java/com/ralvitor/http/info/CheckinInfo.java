/*
 * Serializable check-in record; the position, ids and text are kept as strings, empty by default.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

/**
 * 签到
 */
public class CheckinInfo implements Serializable {
	private static final long serialVersionUID = -1530377286785614620L;
	public String id = "";
	public String user_id = "";
	public String user_name = "";
	public String user_image_url = "";
	public String poi_id = "";
	public String poi_lon = "";
	public String poi_lat = "";
	public String poi_name = "";
	public String poi_addr = "";
	public String info = "";
	public String image_url = "";
	public String created_at = "";
	/**
	 * The reply count is a string and starts at "0".
	 */
	public String reply_counts = "0";
	public boolean isSpecial;
}
