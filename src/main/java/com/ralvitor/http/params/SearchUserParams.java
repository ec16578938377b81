/*
 * Keyword, latitude and longitude for a user search, all strings; the three-argument constructor
 * assigns them in that order.
 */
package com.ralvitor.http.params;

public class SearchUserParams implements AbsParams {
	/** 搜索关键字 */
	public String keyWord = "";
	/** 搜索纬度 */
	public String lat = "";
	/** 搜索经度 */
	public String lng = "";

	public SearchUserParams() {
	}

	public SearchUserParams(String keyWord, String lat, String lng) {
		this.keyWord = keyWord;
		this.lat = lat;
		this.lng = lng;
	}
}
