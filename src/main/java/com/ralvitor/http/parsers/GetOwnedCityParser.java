/*
 * Reads one CityListInfo from inside the get_owned_city_v_3_0 element rather than a list.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.CityListInfo;

/**
 * 所在城市: 返回元素内的 id, name
 */
public class GetOwnedCityParser extends SimpleXMLHandler<CityListInfo> {

	public GetOwnedCityParser() {
		super(CityListInfo.class, false, "get_owned_city_v_3_0");
	}
}
