/*
 * Describes one of the user's points of interest, with its location, category names, goods and
 * promotion counts, and its points balances. Every field is a string that defaults to empty.
 */
package com.ralvitor.http.info;

public class MyPoiPointInfo {
	public String id="";
	public String poi_lon="";
	public String poi_lat="";
	public String name="";
	public String addr="";
	public String my_poi_1st_cate_name = "";
	public String my_poi_2nd_cate_name = "";
	public String kpi_level_spec="";
	public String distance="";
	public String promotion_num="";
	public String goods_num="";
	public String is_authen="";
	public String image_url = "";
	public String biz_base_points="";//商铺积分
	public String available_biz_base_points="";
}
