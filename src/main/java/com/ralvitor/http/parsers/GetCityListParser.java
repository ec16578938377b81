/*
 * Parses each city element into a CityListInfo and returns them as a list.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.CityListInfo;

/**
 * 城市列表: &lt;city&gt;{id, name}
 */
public class GetCityListParser extends SimpleXMLHandler<CityListInfo> {

	public GetCityListParser() {
		super(CityListInfo.class, true, "city");
	}
}
