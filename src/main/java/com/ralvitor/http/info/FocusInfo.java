package com.ralvitor.http.info;

import com.ralvitor.maapin.base.theme.IThemeData;
import com.ralvitor.util.YeetouchUtil;

/**
 * 焦点图; action_type 为 link 时 action_name 是网址, 否则 tab_id 是商品/公告/优惠的 id
 */
public class FocusInfo implements IThemeData {
	public String id = "";
	public String tab_id = "";
	public String tab_name = "";
	public String action_type = "";
	public String action_name = "";
	public String image_url = "";

	/**
	 * The image comes from image_url, resized through getSizedImg.
	 */
	@Override
	public String getImageUrl(String size) {
		return YeetouchUtil.getSizedImg(image_url, size);
	}

	@Override
	public String getPrice() {
		// An empty price makes the themes hide the price line.
		return "";
	}

	/**
	 * Theme1 then shows a blank name, and Theme2 an empty name line.
	 */
	@Override
	public String getName() {
		// 焦点图没有标题; tab_name 只是目标类型 (promotion/goods...), 不显示
		return "";
	}

	@Override
	public String getInfo() {
		return "";
	}

	@Override
	public ItemType getType() {
		return ItemType.TYPE_FOCUS_DETAIL;
	}
}
