/*
 * Holds a tab name and a tab id, both empty strings by default, and an enum listing tab name
 * values.
 */
package com.ralvitor.http.params;

public class AddFavParams {
	
	public enum TabName {
		biz_base_promotions,
		biz_base_goodses,
		user_fresh_newses,
		pois,
		bulletin
	}
	
	public String tabName = "" ;
	public String tabId = "" ;
}
