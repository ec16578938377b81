package com.ralvitor.http.params;

/**
 * Holds only city_id and position_num_list; both are plain strings that start empty, never null.
 */
public class GetAdImageParam {
	
	/**
	 * ,需要使用申请的APP_ID做验证。以下可选参数(注意，可选参数不传，表，示使用默认值) id：申请的APP_ID（Long）
	 * platform:平台类型，目前可选值为android,ios,winphone,html5 三种 city_id：城市id
	 * position_num_list：广告位编号列表（逗号隔开的字符串），为空时获取字段中列举出的所有广告位信息
	 */
	public String city_id = "" ;
	/**
	 * 需要获取的广告位列表，使用逗号分割，将检索表ClientParam中的关联字段需要存取的广告位组。
	 * 
	 * 广告位0，非论处于任何城市，全部获取 广告位1，客户端显示用，仅获取接城市的广告 广告位3，仅获取附近城市的广告（暂时未提供） 广告位10，获取关于当前客户端的 Demo
	 * 广告， 广告位11，在广告位10的基础上，仅获取城市相关的固顶的广告
	 */
	public String position_num_list = "" ;
}
