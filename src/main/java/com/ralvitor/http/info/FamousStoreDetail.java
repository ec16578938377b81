/*
 * Store detail that extends PoiDetailInfo with a child count and a zone list that is never null by
 * default.
 */
package com.ralvitor.http.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 名店详情
 */
public class FamousStoreDetail extends PoiDetailInfo {
	public String child_num = "";
	public List<Zone> zones = new ArrayList<Zone>();

	public static class Zone extends ZoneInfo {
		private static final long serialVersionUID = -6650186934187826404L;
	}
}
