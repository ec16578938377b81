/*
 * Serializable goods record that also acts as theme item data: getImageUrl sizes img, getPrice
 * returns price, and getType reports goods. The nested poi and remark objects are created up
 * front, so they are non-null by default.
 */
package com.ralvitor.http.info;

import com.ralvitor.maapin.base.theme.IThemeData;
import com.ralvitor.util.YeetouchUtil;

import java.io.Serializable;

/**
 * 商品
 */
public class GoodInfo implements Serializable, IThemeData {
	private static final long serialVersionUID = 2818467306540118571L;
	public String id = "";
	public String favId = "";
	public String name = "";
	public String img = "";
	public String info = "";
	public String price = "";
	public String unit = "";
	public String lastEditTime = "";
	/**
	 * The count is kept as a string and starts at "0".
	 */
	public String remarkCount = "0";
	public PoiInfo poi = new PoiInfo();
	public RemarkInfo remark = new RemarkInfo();

	@Override
	public String getImageUrl(String size) {
		return YeetouchUtil.getSizedImg(img, size);
	}

	@Override
	public String getPrice() {
		// A non-empty price is shown as "￥price元" in Theme1 and Theme2.
		return price;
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
		return ItemType.TYPE_GOODS;
	}
}
