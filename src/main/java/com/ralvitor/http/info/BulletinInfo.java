/*
 * Serializable bulletin record that also serves as theme item data. Its IThemeData getters return
 * its name, its info, a sized image, an empty price and the bulletin detail type.
 */
package com.ralvitor.http.info;

import com.ralvitor.maapin.base.theme.IThemeData;
import com.ralvitor.util.YeetouchUtil;

import java.io.Serializable;

/**
 * 公告
 */
public class BulletinInfo implements Serializable, IThemeData {
	private static final long serialVersionUID = -3160829414906315722L;
	public String id = "";
	public String name = "";
	public String info = "";
	public String image_url = "";
	public String is_recommended = "";
	/**
	 * The count is kept as a string and defaults to "0".
	 */
	public String reply_counts = "0";
	public String created_at = "";
	public RemarkInfo remark = new RemarkInfo();

	@Override
	public String getImageUrl(String size) {
		return YeetouchUtil.getSizedImg(image_url, size);
	}

	@Override
	public String getPrice() {
		// An empty price makes Theme1 and Theme2 hide the price line.
		return "";
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getInfo() {
		return info;
	}

	@Override
	public ItemType getType() {
		return ItemType.TYPE_BULLETIN_DETAIL;
	}
}
