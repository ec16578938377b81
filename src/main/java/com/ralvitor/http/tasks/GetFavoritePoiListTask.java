/*
 * Requests favorite pois for the user and offset held in a GetFavoriteParams, always ten per call,
 * and parses them with one GetFavoritePoiListParser kept by the task. setParams must run before
 * getSubUrl, which reads params.start and params.user_id.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GetFavoriteParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetFavoritePoiListParser;

public class GetFavoritePoiListTask implements IHttpTask<GetFavoriteParams> {

	private GetFavoriteParams params;
	private GetFavoritePoiListParser parser = new GetFavoritePoiListParser();

	@Override
	public AbsHandler<?> getParser() {
		return parser;
	}

	@Override
	public String getSubUrl() {
		return String.format("<i n='get_favorite_pois_by_user_id' v='3.0' start='%s' num='%s'><user_id>%s</user_id></i>",
				params.start, 10, params.user_id);
	}

	@Override
	public void setParams(GetFavoriteParams id) {
		this.params = id;
	}

	@Override
	public String getLabel() {
		return "get_favorite_promotions_by_user_id_v_3_0";
	}

}
