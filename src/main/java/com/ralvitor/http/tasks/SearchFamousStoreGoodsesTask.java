/*
 * Searches goods of one store and hands parsing to a generic SimpleXMLHandler that builds
 * StoreGoods objects for goods elements. getSubUrl uses the parameter order start, key_words,
 * poi_id, sort_by.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.StoreGoods;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/*
 * 搜索城邦下的门店商品
 * 参数：start,key_words,poi_id,sort_by
 */
public class SearchFamousStoreGoodsesTask implements IHttpTask<String[]> {

	/**
	 * Needs four entries; the keyword sits at index 1 here, not index 2.
	 */
	private String[] p;

	@Override
	public void setParams(String[] t) {
		p = t;
	}

	@Override
	public String getLabel() {
		return "search_famous_building_goodses_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		// A new handler is built on each call.
		return new SimpleXMLHandler<StoreGoods>(StoreGoods.class, true, "goods");
	}

	@Override
	public String getSubUrl() {
		// Page size is fixed at 10 and only p[1] is escaped.
		return String.format("<i n='search_famous_store_goodses' v='3.0' " +
				"start='%s' num='10'><key_words>%s</key_words>" +
				"<poi_id>%s</poi_id><sort_by>%s</sort_by></i>", p[0], AbsSimpleTask.escapeXml(p[1]), p[2], p[3]);
	}

}
