/*
 * Builds the search_pois request from a SearchPoiParams object and parses replies with a new
 * SearchPoiParser per getParser call. setParams must be called before getSubUrl.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.SearchPoiParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SearchPoiParser;

public class SearchPoiTask implements IHttpTask<SearchPoiParams> {

	private SearchPoiParams spp;

	@Override
	public String getLabel() {
		return "search_pois_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SearchPoiParser();
	}

	@Override
	public String getSubUrl() {
		// Starts with the closing key_words tag so the keyword from str1 sits between the two
		// tags.
		String str = "</key_words><distance>%s</distance><biz_circle_id>%s</biz_circle_id><my_poi_1st_cate_id>%s</my_poi_1st_cate_id><my_poi_2nd_cate_id>%s</my_poi_2nd_cate_id><sort_by>%s</sort_by></i>";
		// provider_page and start go into attributes, my_poi_2st_cate_id fills my_poi_2nd_cate_id
		// and order_by fills sort_by; only key_words is escaped.
		String str1 = "<i n='search_pois' v='3.0' provider_page='" + spp.provider_page + "' start='" + spp.start + "' num='10'><key_words>" + AbsSimpleTask.escapeXml(spp.key_words) + String.format(str, spp.distance, spp.biz_circle_id,
				spp.my_poi_1st_cate_id, spp.my_poi_2st_cate_id, spp.order_by);
		return str1;
	}

	@Override
	public void setParams(SearchPoiParams t) {
		spp = t;
	}

}
