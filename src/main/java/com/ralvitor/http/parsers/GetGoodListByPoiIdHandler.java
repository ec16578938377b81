/*
 * Parses an XML reply into one point-of-interest record and a list of goods using SAX callbacks.
 * startElement raises a flag for each recognised leaf element, and characters forwards text to the
 * base handler only while such a flag is up. endElement clears the flag and stores the text read
 * back through getBuffer into poi or into the current good. Callers read the public poi and
 * goodList fields once parsing finishes.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetGoodListByPoiIdHandler extends AbsTaskHandler
{
	/**
	 * Filled field by field as the poi_*, remark_level, distance and sys_datetime elements close;
	 * a repeated element overwrites the earlier value.
	 */
	public PoiInfo poi = new PoiInfo();
	/**
	 * The GoodInfo being filled; it is replaced at each goods start, so every list entry is a
	 * separate object.
	 */
	private GoodInfo good = new GoodInfo();
	public ArrayList<GoodInfo> goodList = new ArrayList<GoodInfo>();
	
	private boolean in_poi_id = false;
	private boolean in_poi_lon;
	private boolean in_poi_lat;
	private boolean in_poi_name;
	private boolean in_poi_addr;
	private boolean in_remark_level;
	private boolean in_distance;
	private boolean in_sys_datetime;
	
	private boolean in_goods_list;
	private boolean in_goods;
	private boolean in_id;
	private boolean in_name;
	private boolean in_price;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if("poi_id".equals(localName)){
			in_poi_id = true;
		}else if("poi_lon".equals(localName)){
			in_poi_lon = true;
		}else if("poi_lat".equals(localName)){
			in_poi_lat = true;
		}else if("poi_name".equals(localName)){
			in_poi_name = true;
		}else if("poi_addr".equals(localName)){
			in_poi_addr = true;
		}else if("remark_level".equals(localName)){
			in_remark_level = true;
		}else if("distance".equals(localName)){
			in_distance = true;
		}else if("sys_datetime".equals(localName)){
			in_sys_datetime = true;
		}else if("goods".equals(localName)){
			// A fresh object here keeps the id, name and price of one goods element from landing
			// in the previous entry.
			good = new GoodInfo();
			in_goods = true;
		}else if("goods_list".equals(localName)){
			in_goods_list = true;
		}else if("id".equals(localName)){
			in_id = true;
		}else if("name".equals(localName)){
			in_name = true;
		}else if("price".equals(localName)){
			in_price = true;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Text outside the tracked leaf elements, such as whitespace between goods entries, is
		// dropped here.
		if(in_poi_id || in_poi_lon || in_poi_lat || in_poi_name || in_poi_addr
				|| in_remark_level || in_distance || in_sys_datetime || in_id || in_name || in_price){
			super.characters(ch, start, length);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if("poi_id".equals(localName)){
			in_poi_id = false;
			poi.id = getBuffer();
		}else if("poi_lon".equals(localName)){
			in_poi_lon = false;
			poi.poi_lon = getBuffer();
		}else if("poi_lat".equals(localName)){
			in_poi_lat = false;
			poi.poi_lat = getBuffer();
		}else if("poi_name".equals(localName)){
			in_poi_name = false;
			poi.name = getBuffer();
		}else if("poi_addr".equals(localName)){
			in_poi_addr = false;
			poi.addr = getBuffer();
		}else if("remark_level".equals(localName)){
			in_remark_level = false;
			poi.kpi_level = getBuffer();
		}else if("distance".equals(localName)){
			in_distance = false;
			poi.distance = getBuffer();
		}else if("sys_datetime".equals(localName)){
			in_sys_datetime = false;
			poi.datetime = getBuffer();
		}else if("goods_list".equals(localName)){
			in_goods_list = false;
		}else if("goods".equals(localName)){
			// For <goods><id>7</id><name>Tea</name><price>3</price></goods>, the good already
			// holds 7, Tea and 3 when it is appended.
			goodList.add(good);
			in_goods = false;
		}else if("id".equals(localName)){
			in_id = false;
			good.id = getBuffer();
		}else if("name".equals(localName)){
			in_name = false;
			good.name = getBuffer();
		}else if("price".equals(localName)){
			in_price = false;
			good.price = getBuffer();
		}
		// Runs for every closing tag, after any value has been read from the buffer.
		super.endElement(uri, localName, qName);
	}
}
