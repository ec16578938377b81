package com.ralvitor.http.params;

/**
 * 
 * 参数i_user_id（登陆用户ID，必须）, parent_id（发布或者回复的ID，新发布为0或者不带此参数）, poi_id（发布或者回复的对象
 * ID，不需要注明关联对象则不带此 参数）, name_or_addr（如不能获取Poi ID时会检索服务器的名称或地址相匹配的POI
 * ID，不需要可不带此参数） info（发布或者回复的内容）
 */
public class MakeFreshNewsParams {
	
	
	public String parent_id = "0" ; // 发布或者回复的ID，新发布为0或者不带此参数
	public String info = "" ;
	
	/**
	 * 参数poi_id和name_or_addr：需要关联Poi时，可二选一；如果已明确了关联的Poi
	 * ，请带上poi_id，否则请带上name_or_addr，系统会自动检索与名称或者地址匹配的Poi；如果想无需注明关联，直接都不带即可；
	 */
	public String poi_id = "0" ; 
	/**
	 * poi_id starts at "0" but name_or_addr starts empty; per the notes above, set only one of
	 * them.
	 */
	public String name_or_addr = "" ;
	
	public String sns_names = "" ;
}
