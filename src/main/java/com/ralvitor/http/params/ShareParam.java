package com.ralvitor.http.params;

/**
 * 请求参数 
 */
public class ShareParam extends FavoriteParams{

	/**
	 * 需要共享到的用户ID，多个ID以逗号分割，如果以名称设置则不带此参数
	 */
	public String to_user_ids = "" ;
	
	/**
	 * 推送到微博的用户名，多个名字以逗号分割，如果不需要推送微博则不带此参数
	 */
	public String sns_names = "" ;
}
