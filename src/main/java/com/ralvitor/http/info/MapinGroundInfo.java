/*
 * Groups three lists of nearby items: points of interest, goods and promotions. Goods and
 * promotions point back to a point of interest through poi_id, and every entry carries a distance
 * string. The lists start empty rather than null, so callers can iterate them without a null
 * check.
 */
package com.ralvitor.http.info;

import java.util.ArrayList;
import java.util.List;

public class MapinGroundInfo {
	public List<Poi> pois = new ArrayList<Poi>();
	public List<LastGoods> goodses = new ArrayList<LastGoods>();
	public List<LastPromotion> proms = new ArrayList<LastPromotion>();
	
	public static class Poi{
		public String poi_id = "";
		public String app_name = "";
		public String app_icon_image_url = "";
		public String biz_type = "";
		/**
		 * Distance is held as a string; nothing here parses or converts it.
		 */
		public String distance = "";
	}
	
	public static class LastGoods{
		public String poi_id = "";
		public String goods_id = "";
		public String name = "";
		public String image_url = "";
		public String distance = "";
	}
	
	public static class LastPromotion{
		public String poi_id = "";
		public String promotion_id = "";
		public String name = "";
		public String image_url = "";
		public String poi_name = "";
		public String distance = "";
	}
}
