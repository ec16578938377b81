/*
 * Favorites query for one user: start defaults to 0, the page size is fixed at 10, and the
 * timestamp starts empty.
 */
package com.ralvitor.http.params;

/**
 * 用户获取收藏信息的参数
 */
public class GetFavoriteParams {
	
	/**
	 * 获取数据数目是10条，start表示获取第几页数据
	 */
	public String user_id = "" ;
	public int start = 0 ;
	public final int num = 10 ;
	public String lasted_datetime = "";
}
