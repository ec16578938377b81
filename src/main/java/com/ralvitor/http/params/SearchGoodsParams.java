/*
 * Goods search fields, left at defaults or copied from a SearchCondistion; num is fixed at "10"
 * and start is the only int.
 */
package com.ralvitor.http.params;

import com.ralvitor.logic.search.SearchCondistion;

public class SearchGoodsParams {
	public String q = "";
	public String cateid = "" ;// 分类id
	public String lat = "" ;
	public String lng = "" ;
	public String distance = "" ;// 距离,单位:米
	public String sortid = "" ;
	public final String num = "10";
	public int start ;
	
	
	public SearchGoodsParams(){}
	public SearchGoodsParams(SearchCondistion con){
		// A null condition leaves every field at its default; otherwise lat and lng become strings
		// by concatenation, and cateid is never copied.
		if(con != null){
			q = con.keywords;
			lat = ""+con.lat;
			lng = ""+con.lng;
			distance = con.distance;
			sortid = con.sortid ;
			start = con.start;
		}
	}
}
