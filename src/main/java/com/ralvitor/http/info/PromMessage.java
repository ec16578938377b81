/*
 * Promotion notice exposed as an IMessage, where the promotion name serves as the text and the
 * business name as the sender. toProm copies it into a PromInfo, including the nested poi id.
 */
package com.ralvitor.http.info;

public class PromMessage implements IMessage {
	public String id = "";
	public String name = "";		//促销名称
	public String info = "";
	public String image_url = "";	//图片
	public String thru_date = "";	//有效期至
	public String start_date = "";	//有效起始
	public String poi_id = "";	//poi id
	public String poi_name = "";	//商铺名称
	@Override
	public String getDatetime() {
		return "";
	}

	@Override
	public String getInfo() {
		return name;
	}

	@Override
	public String getName() {
		return poi_name;
	}

	@Override
	public String getId() {
		return id;
	}
	
	/**
	 * p must be non-null and have a non-null poi. poi_name is not copied, and favId and count keep
	 * their existing values.
	 */
	public void toProm(PromInfo p)
	{
		p.name = name;
		p.startTime = start_date;
		p.thru_date = thru_date;
		p.poi.id = poi_id;
		p.id = id;
		p.img = image_url;
		p.info = info;
	}

}
