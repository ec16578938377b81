/*
 * Builds the search_goodses request from a SearchGoodsesParams object and returns one parser held
 * by the task. getSubUrl needs setParams to have run first.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.SearchGoodsesParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SearchGoodsesParser;

/**
 * 搜索商品
 * 
 * 
 */
public class SearchGoodsesTask implements IHttpTask<SearchGoodsesParams> {

	private SearchGoodsesParams params;
	
	/**
	 * Created once per task, so every getParser call returns this same instance.
	 */
	private SearchGoodsesParser parser = new SearchGoodsesParser();

	@Override
	public String getLabel() {
		return "search_goodses_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

	@Override
	public String getSubUrl() {
		// The template opens with the closing key_words tag, completing the element that str1
		// starts.
		String str = "</key_words><distance>%s</distance>" + "<biz_circle_id>%s</biz_circle_id>" + "<sort_by>%s</sort_by></i>";
		// order_by is sent as sort_by; for start 0 and key_words tea the result begins start='0'
		// num='10'><key_words>tea</key_words>.
		String str1 = "<i n='search_goodses' v='3.0' start='" + params.start + "' num='10'>" + "<key_words>" + AbsSimpleTask.escapeXml(params.key_words) + String.format(str, params.distance, params.biz_circle_id,params.order_by);
		return str1;
	}

	@Override
	public void setParams(SearchGoodsesParams t) {
		params = t;
	}

}
