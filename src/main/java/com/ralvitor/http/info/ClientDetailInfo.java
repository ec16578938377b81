/*
 * Home-page details of a merchant or building as parsed from the server: string fields, an
 * old-style skin, a newer skin, extra info and several item lists. Every nested object and list is
 * created up front, so readers such as MPApplication.getSkin get a non-null skin from any
 * instance. ViewMore formats the business hours for display.
 */
package com.ralvitor.http.info;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端(商家/名店/名楼)首页详情; 其余顶层元素按同名 public 字段反射填入
 */
public class ClientDetailInfo {
	public String id = "";
	public String poi_id = "";
	public String name = "";
	public String poi_lon = "";
	public String poi_lat = "";
	public String image_url = "";
	public String logo_image_url = "";
	public String startup_image_url = "";
	public String banner = "";
	public String download_url = "";
	public String kpi1_name = "";
	public String kpi2_name = "";
	public String kpi3_name = "";
	public String check_in_num = "";
	public String remark_num = "";
	public String visit_counts = "";
	public String my_poi_1st_cate_ids = "";

	/**
	 * Both skin forms exist side by side; MPApplication exposes them through getSkin and
	 * getSkinNew.
	 */
	public Skin skin = new Skin();
	public SkinNew skinNew = new SkinNew();
	public ViewMore view_more = new ViewMore();
	public List<PromInfo> promotions = new ArrayList<PromInfo>();
	public List<PromInfo> recommended_promotions = new ArrayList<PromInfo>();
	public List<GoodInfo> recommended_goodses = new ArrayList<GoodInfo>();
	public List<BulletinInfo> recommended_bulletions = new ArrayList<BulletinInfo>();
	public List<FocusInfo> focuses = new ArrayList<FocusInfo>();
	public List<PoiInfo> recommended_children = new ArrayList<PoiInfo>();
	public List<ZoneInfo> zones = new ArrayList<ZoneInfo>();

	/** 皮肤 (xml): 字符串字段按同名元素反射填入, layout 填入 name */
	public static class Skin {
		public String name = "";
		public String banner = "";
		public String goods = "";
		public String group = "";
		public String more = "";
		public String promotion = "";
		public String recommended_goods = "";
		public String logo_image_url = "";
		public String startup_image_url = "";
		/**
		 * The maps start empty, so lookups on a skin without colors or functions return null.
		 */
		public Map<String, BgColor> bgcolors = new HashMap<String, BgColor>();
		public Map<String, Function> functions = new HashMap<String, Function>();
	}

	/** 同 SkinNew.bg_colors: name, color, push_down_color */
	public static class BgColor extends SkinNew.bg_colors {
	}

	/** 同 SkinNew.function: name, order, style */
	public static class Function extends SkinNew.function {
	}

	/** 更多信息: 按同名元素反射填入 */
	public static class ViewMore {
		public String addr = "";
		public String phone = "";
		public String info = "";
		public String traffic_around = "";
		public String workday_biz_time = "";
		public String holiday_biz_time = "";

		/**
		 * Always starts with the workday label, and the holiday line is added only when
		 * holiday_biz_time is non-empty; for example, "9-18" with "" gives one line, while "9-18"
		 * with "10-16" gives two.
		 */
		public String getBizTime() {
			StringBuilder sb = new StringBuilder("营业时间：").append(workday_biz_time);
			if (!TextUtils.isEmpty(holiday_biz_time)) {
				sb.append("\n假日营业时间：").append(holiday_biz_time);
			}
			return sb.toString();
		}
	}
}
