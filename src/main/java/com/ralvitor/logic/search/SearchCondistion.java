/*
 * Holds the filters for one search as a serializable value object. SearchLogic.searchShops and
 * searchGoods copy selected fields from it into their request parameter objects. toString writes
 * most fields as labelled lines.
 */
package com.ralvitor.logic.search;

import java.io.Serializable;

public class SearchCondistion implements Serializable {
	
	private static final long serialVersionUID = -8951451908147436670L;
	public String keywords = "";
	public String cateId1 = "0";
	public String cateId2 = "";
	/**
	 * "0" matches the last entry of SearchLogic.poiDisValues, the one paired with the unlimited
	 * label.
	 */
	public String distance = "0";
	public double lat = 0d;
	public double lng = 0d;
	public String sortid = "";
	/**
	 * Final and set to 10 for every instance. Neither search method in SearchLogic copies it into
	 * its request.
	 */
	public final int num = 10;
	/**
	 * No initializer, so it starts at 0. Both search methods copy it as is.
	 */
	public int start ;
	public boolean isShop;
	/**
	 * 商圈id. 默认空字符串.(可选)
	 */
	public String hotId = "";
	/**
	 * 页码. 默认为值: 0
	 */
	public String provider_page = "0";
	
	public boolean isPrice = false;
	
	@Override
	public String toString() {
		// num, isShop and isPrice are left out of the text; capacity 100 is only a starting size.
		StringBuilder sb = new StringBuilder(100);
		sb.append("******------******\n");
		sb.append("keywords:" + keywords + "\n");
		sb.append("cateId1:" + cateId1 + "\n");
		sb.append("cateId2:" + cateId2 + "\n");
		sb.append("distance:" + distance + "\n");
		sb.append("lat:" + lat + "\n");
		sb.append("lng:" + lng + "\n");
		sb.append("sortid:" + sortid + "\n");
		sb.append("start:" + start + "\n");
		sb.append("hotId:" + hotId+ "\n");
		sb.append("provider_page:" + provider_page);
		return sb.toString();
	}
	
}
