/*
 * Builds an add-favorite request from the tab name and tab id in FavoriteParams, and reuses one
 * AddFavorityParser for every reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.FavoriteParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AddFavorityParser;

public class AddFavorityTask implements IHttpTask<FavoriteParams> {

	private FavoriteParams afp;

	private AddFavorityParser parser = new AddFavorityParser();

	@Override
	public String getLabel() {
		return "add_favorite_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {

		return parser;
	}

	/**
	 * setParams must come first, because a null afp makes the field reads throw. Both values are
	 * inserted through %s without escaping.
	 */
	@Override
	public String getSubUrl() {

		return String
				.format("<i n='add_favorite' v='3.0'><tab_name>%s</tab_name><tab_id>%s</tab_id></i>",
						afp.tab_name, afp.tab_id);
	}

	@Override
	public void setParams(FavoriteParams params) {
		afp = params;
	}

}
