/*
 * Serializable summary of a point of interest: identity, category, location, counts, contact
 * details and KPI names. Every field is a string that defaults to empty, except the isSpecial
 * flag.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

public class PoiInfo implements Serializable{
	/**
	 * Fixed so previously serialized instances still read back after compatible field changes;
	 * changing it stops older serialized data from deserializing.
	 */
	private static final long serialVersionUID = 6131354341482477211L;
	public String id = "";
	public String favId = "";
	public String name ="";
	public String addr = "";
	public String my_poi_1st_cate_id = "";
	public String my_poi_2nd_cate_names = "";
	public String kpi_level = "";
	public String distance = "";
	public String promotion_num="";
	public String goods_num="";
	public String is_authen = "";
	/**
	 * The only non-string field; it defaults to false.
	 */
	public boolean isSpecial;
	public String poi_lon = "";
	public String poi_lat = "";
	public String biz_type = "";
	public String datetime = "";	//收藏时间
	public String pguid = "";
	public String phone = "";
	public String image_url = "";
	public String region_id = "";//地区码
	public String kpi1_name = ""; //pos界定
	public String kpi2_name = "";
	public String kpi3_name = "";
	public String position = "";	//地址定位数据
	public String biz_base_name = "";
	
	
}
