package com.ralvitor.http.params;

public class SearchGoodsesParams {

	/**
	 * biz_circle_id:商圈ID，多个商圈以逗号分割，目前不作验证，默认无。 my_poi_1st_cate_id：一级分类id，默认无
	 * my_poi_2st_cate_id:二级分类id，默认无
	 */
	public String key_words = ""; // 查询关键字
	
	public String biz_circle_id = "";
	
	public String distance = ""; // 距离，单位米，默认全部;
	
	public String order_by = "" ; //  默认无。目前可选可选项： distance：按距离由近到远 price：按价格由高到低

	/**
	 * An int, so start defaults to 0; the string fields all start empty.
	 */
	public int start;
}
