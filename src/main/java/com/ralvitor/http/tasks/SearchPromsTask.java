/*
 * Builds the search_promotions request from search conditions and parses replies with one handler
 * held by the task. A default conditions object is present, so getSubUrl can run before setParams.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SearchPromsHandler;
import com.ralvitor.logic.promStation.PromSerarchConditions;

/**
 * 促销搜索筛选
 * 
 * 
 */
public class SearchPromsTask implements IHttpTask<PromSerarchConditions> {

	private SearchPromsHandler handler = new SearchPromsHandler();
	
	/**
	 * Default used until setParams passes a non-null value.
	 */
	private PromSerarchConditions conditions = new PromSerarchConditions();

	@Override
	public String getLabel() {
		return "search_promotions_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		// Unlike the other searches, the page size comes from conditions.num, and only keyWords is
		// escaped.
		String str = "<i n='search_promotions' v='3.0' start='" + conditions.start + "' num='" + conditions.num + "'><key_words>" + AbsSimpleTask.escapeXml(conditions.keyWords) + "</key_words><distance>" + conditions.distance
				+ "</distance><biz_circle_id>" + conditions.bizCircleId + "</biz_circle_id><my_poi_1st_cate_id>" + conditions.cateId1 + "</my_poi_1st_cate_id>"
				+ "<my_poi_2nd_cate_id>" + conditions.cateId2 + "</my_poi_2nd_cate_id><sort_by>" + conditions.sortId + "</sort_by></i>";
		return str;
	}

	@Override
	public void setParams(PromSerarchConditions t) {
		// A null argument is ignored, leaving the previous or default conditions in place.
		if (t != null) {
			conditions = t;
		}
	}

}
