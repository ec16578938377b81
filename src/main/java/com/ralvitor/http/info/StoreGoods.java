/*
 * Stored goods entry with price, its owning point of interest and location, plus zone_id, zone_k
 * and zone_v strings.
 */
package com.ralvitor.http.info;

public class StoreGoods {
	public String goods_id = "";
	public String name = "";
	public String price = "";
	public String poi_id = "";
	public String poi_lon = "";
	public String poi_lat = "";
	public String poi_name = "";
	public String zone_id = "";
	public String zone_k = "";
	public String zone_v = "";
}
