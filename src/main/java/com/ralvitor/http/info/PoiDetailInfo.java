/*
 * Full detail record for one point of interest. It holds contact data, location, overall and
 * per-KPI levels with their names, and counts. It also holds optional nested records for the
 * latest goods, promotion, check-in and remark, plus extra business info. copyFromPoiInfo
 * overwrites only the fields shared with PoiInfo. It leaves id, the per-KPI levels, the check-in,
 * remark and user counts and the nested objects unchanged.
 */
package com.ralvitor.http.info;

public class PoiDetailInfo {
	public String id = "";
	public String name = "";
	public String addr = "";
	public String phone = "";
	public String info = "";
	public String poi_lon = "";
	public String poi_lat = "";
	public String kpi_level = "";
	public String kpi1_level = "";
	public String kpi2_level = "";
	public String kpi3_level = "";
	
	public String kpi1_name = ""; //pos界定
	public String kpi2_name = "";
	public String kpi3_name = "";
	public String recomments = "";
	public String is_authen = "";
	public String download_url = "";
	public String fee_status = "";
	public String visit_counts = "";
	public String image_url = "";
	
	public String promotion_num = "";
	public String goods_num = "";
	public String check_in_num = "";
	public String remark_num = "";
	public String user_num = "";
	
	public String goodses_recommended = "";
	
	/**
	 * Latest goods entry; its price is a string, not a number.
	 */
	public static class LastedGoods{
		public String id = ""; //产品id
		public String price = ""; //产品价格
		public String name = "";
		public String image_url = "";
		public String lasted_edit_time = "";
	}
	public static class LastedProm{
		public String id = "";
		public String info = "";
		public String image_url = "";
		public String start_date = "";
		public String thru_date = "";		
		public String name = ""; 
	}
	public static class LastedCheckin{
		public String id = "";
		public String user_name = "";
		public String created_at = "";
		public String reply_counts = "";
		public String info = "";
		public String image_url = "";
		public String user_image_url = "";
		public String user_id = "";
	}
	public static class LastedRemark{
		public String id = "";
		public String user_name = "";
		public String created_at = "";
		public String kpi_level = "";
		public String info = "";
		public String image_url = "";
		public String user_image_url = "";
		public String user_id = "";
	}
	
	/**
	 * Extra business details: workday and holiday hours, consumption fee and tags.
	 */
	public static class ViewMore{
		public String workday_biz_time = "";
		public String holiday_biz_time = "";
		public String consume_fee = "";
		public String tags = "";
	}
	
	/**
	 * These nested records are null until assigned and any of them may be missing, so check each
	 * one before reading it.
	 */
	public LastedGoods lasted_goods = null;
	public LastedProm lasted_promotion = null;
	public LastedCheckin lasted_check_in = null;
	public LastedRemark lasted_remark = null;
	public ViewMore viewMore = null;
	/**
	 * info must be non-null, or the first read throws NullPointerException. Each field is assigned
	 * directly, and since all are immutable strings, later reassignments on info do not change
	 * this object.
	 */
	public void copyFromPoiInfo(PoiInfo info){
		addr = info.addr;
		phone = info.phone;
		goods_num = info.goods_num;
		promotion_num = info.promotion_num;
		name = info.name;
		phone = info.phone;
		kpi_level = info.kpi_level;
		image_url = info.image_url;
		poi_lat = info.poi_lat;
		poi_lon = info.poi_lon;
		kpi1_name = info.kpi1_name;
		kpi2_name = info.kpi2_name;
		kpi3_name = info.kpi3_name;
	}
}
