/*
 * POI remark fields: parent and POI ids, three KPI level strings, text and sync names, all empty
 * strings by default.
 */
package com.ralvitor.http.params;

public class RemarkPoiParams {

	public String parent_id = ""; // 发布或者回复的ID，新发布为0或者不带此参数
	public String poi_id = "";
	public String kpi1_level = "";
	public String kpi2_level = "";
	public String kpi3_level = "";
	public String info = "";
	public String sns_names = "";// 需要同步到微博的用户昵称,不传则不同步微博；
}
