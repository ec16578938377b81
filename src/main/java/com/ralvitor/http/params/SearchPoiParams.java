package com.ralvitor.http.params;

/**
 * The string filters start empty and start is 0; provider_page alone defaults to a non-empty
 * value, "0".
 */
public class SearchPoiParams {

	public String key_words = ""; // 查询关键字

	/*
	 * biz_circle_id： 商圈ID，多个商圈以逗号分割，目前不作验证，默认无 my_poi_1st_cate_id：
	 * 一级分类id，默认无 my_poi_2st_cate_id:二级分类id，默认无 order_by:排序方
	 * 式，默认无。目前可选可选项： distance：按距离由近到远 rating：按评分，有高到低 kpi：按质量，由高到低 pro_num：
	 * 按促销数量由高到低
	 */
	public String distance = ""; // 距离，单位米，默认全部;

	/**
	 * Several ids go in one comma-separated string, e.g. "3,7".
	 */
	public String biz_circle_id = "";

	public String my_poi_1st_cate_id = "";// 一级分类id，默认无

	public String my_poi_2st_cate_id = ""; // 二级分类id，默认无

	public String order_by = ""; // 默认无。目前可选可选项： distance：按距离由近到远 rating：按评分，有高到低
									// kpi：按质量，由高到低 目前还可以传扩展的排序参数 pro_distance：按促销距离由近到远排序
									// pro_num：按促销数量由高到低排序（开发中） goods_num：按商品数量由高到低（开发中）

	public String provider_page = "0"; // 默认为0,设置为1则返回Poi的提供者网站的相关详细信息
										// （如sohu，69等商户信息,仅提供基础信息）

	public int start;
}
