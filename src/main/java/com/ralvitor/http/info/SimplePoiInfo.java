/*
 * Minimal reference to a point of interest: id, name, image and business type.
 */
package com.ralvitor.http.info;

public class SimplePoiInfo {
	public String poi_id = "";
	public String name = "";
	public String image_url = "";
	public String biz_type = "";
}
