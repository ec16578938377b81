/*
 * Serializable promotion that feeds theme item lists through IThemeData, holding its owning point
 * of interest as a nested PoiInfo. getInfo falls back to a validity-period line when the
 * description is empty. getImageUrl asks YeetouchUtil for a sized variant of img.
 */
package com.ralvitor.http.info;

import android.text.TextUtils;

import com.ralvitor.maapin.base.theme.IThemeData;
import com.ralvitor.util.YeetouchUtil;

import java.io.Serializable;

public class PromInfo implements Serializable,IThemeData{
	public String id="";
	public String favId="";
	private static final long serialVersionUID = 6967559496927450002L;
	public String name="";
	public String img="";
	public String info="";
	public String thru_date="";
	public String startTime="";
	public String count = "1";
	/**
	 * Always created, so callers can set poi fields such as id directly.
	 */
	public PoiInfo poi = new PoiInfo();
	
	@Override
	public ItemType getType() {
		return ItemType.TYPE_PROM;
	}

	@Override
	public String getInfo() {
		String ret = info;
		if(TextUtils.isEmpty(info)){
			// Keeps the first ten characters of each timestamp. If either value is shorter than
			// ten characters or null, the call throws, and the catch returns the empty or null
			// info unchanged.
			try{
				ret = String.format("有效期%s至%s", startTime.substring(0, 10), thru_date.substring(0, 10));
			}catch(Exception e){
			}
		}
		return ret;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getImageUrl(String size) {
		return YeetouchUtil.getSizedImg(img,size);
	}

	@Override
	public String getPrice() {
		// Promotions carry no price, so an empty string is returned.
		return "";
	}
}
