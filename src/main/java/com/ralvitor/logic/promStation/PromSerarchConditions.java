/*
 * Holds one promotion search's filters with their defaults, plus lookup tables pairing display
 * labels with request values.
 */
package com.ralvitor.logic.promStation;

import java.io.Serializable;

public class PromSerarchConditions implements Serializable{
	private static final long serialVersionUID = 924090910691801519L;
	
	/**
	 * 距离选择，第一维为显示的内容，第二维为请求参数的内容
	 */
	public static final String[][] CONDITION_DIST = { { "不限", "500米", "1公里", "3公里" }, { "0", "500", "1000", "3000" } };
	/**
	 * 排序方式，第一维为显示的内容，第二维为请求参数的内容
	 */
	public static final String[][] CONDITION_SORT = {{"距离", "热门度"},{"distance", "hot_rate"}};
	/**
	 * 频道选择，第一维为请求参数的内容，第二维为显示的内容
	 */
	public static final String[][] CONDITION_CATE = {
		{"0", "全部分类"},
		{"1", "汽车相关"},
		{"2", "餐饮"},
		{"3", "购物"},
		{"4", "生活服务"},
		{"5", "丽人"},
		{"6", "休闲娱乐"},
		{"7", "医疗保健"},
		{"8", "住宿"},
		{"9", "旅游景点"},
		{"10", "商务与住宅"},
		{"11", "科教文化"},
		{"12", "金融机构"},
		{"13", "公共和交通设施"},
	};

	public String keyWords = "";
	public String bizCircleId = "0";
	public String cateId1 = "0";
	public String cateId2 = "0";
	/**
	 * Each default matches a table entry: distance "0" is CONDITION_DIST[1][0], and cateId1 and
	 * cateId2 "0" match CONDITION_CATE[0][0].
	 */
	public String distance = "0";
	public double lat = 0;
	public double lng = 0;
	/**
	 * "distance" equals CONDITION_SORT[1][0], so results are sorted by distance unless changed.
	 */
	public String sortId = "distance";
	public int start = 0;
	/**
	 * Final at 10, so only start can change between requests.
	 */
	public final int num = 10;
}
