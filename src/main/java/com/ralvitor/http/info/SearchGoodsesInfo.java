/*
 * Goods search hit with price and unit, plus the owning point of interest's name, address,
 * location and distance.
 */
package com.ralvitor.http.info;

public class SearchGoodsesInfo {
	public String id = "";
	public String name = "";
	public String poi_id = "";
	public String poi_addr = "";
	public String remark_level = "";
	public String distance = "";
	public String image_url = "";
	public String poi_lon = "";
	public String poi_lat = "";
	public String poi_name = "";
	public String price = "";
	public String unit = "";
	
	/**
	 * Fills a GoodInfo and its nested poi, so g and g.poi must be non-null. favId is cleared, and
	 * unit and remark_level are not carried over.
	 */
	public void toGoodsInfo(GoodInfo g){
		g.favId = "";
		g.id = this.id;
		g.img = this.image_url;
		g.name = this.name;
		g.price = this.price;
		
		g.poi.id = this.poi_id;
		g.poi.name = this.poi_name;
		g.poi.distance = this.distance;
		g.poi.addr = this.poi_addr;
		g.poi.poi_lat = this.poi_lat;
		g.poi.poi_lon = this.poi_lon;
	}
}
