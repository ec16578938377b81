/*
 * Builds a list of goods offered at one point of interest. Elements outside any goods element fill
 * poiHolder.poi; elements inside goods fill the current good. When a goods element ends, the good
 * takes poiHolder's poi reference and is appended to list. Every good therefore shares that one
 * poi object, and poi fields parsed after a goods element still show up in it.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.GoodInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetGoodsListByPoiidHandler extends AbsTaskHandler
{
	private GoodInfo good = new GoodInfo();
	/**
	 * Only the poi member of this GoodInfo is used; it gathers the point-of-interest fields found
	 * outside goods elements.
	 */
	private GoodInfo poiHolder = new GoodInfo();
	public ArrayList<GoodInfo> list = new ArrayList<GoodInfo>();
	
	private boolean in_goods = false;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if("goods".equals(localName)){
			good = new GoodInfo();
			in_goods = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// This runs before the in_goods test, so the goods end tag itself falls into the else
		// branch, where it matches no poi tag.
		if("goods".equals(localName)){
			good.poi = poiHolder.poi;
			list.add(good);
			in_goods = false;
		}
		
		if(in_goods){
			if("id".equals(localName)){
				good.id = buffer.toString().trim();
			}else if("name".equals(localName)){
				good.name = buffer.toString().trim();
			}else if("info".equals(localName)){
				good.info = getBuffer();
			}else if("price".equals(localName)){
				good.price = buffer.toString().trim();
			}else if("lasted_edit_time".equals(localName)){
				good.lastEditTime = buffer.toString().trim();
			}else if("image_url".equals(localName)){
				good.img = buffer.toString().trim();
			}else if("info".equals(localName)){
				good.info = buffer.toString().trim();
			}
		}else{
			if("poi_id".equals(localName)){
				poiHolder.poi.id = buffer.toString().trim();
			}else if("poi_lon".equals(localName)){
				poiHolder.poi.poi_lon = buffer.toString().trim();
			}else if("poi_lat".equals(localName)){
				poiHolder.poi.poi_lat = buffer.toString().trim();
			}else if("poi_name".equals(localName)){
				poiHolder.poi.name = buffer.toString().trim();
			}else if("poi_addr".equals(localName)){
				poiHolder.poi.addr = buffer.toString().trim();
			}else if("distance".equals(localName)){
				poiHolder.poi.distance = buffer.toString().trim();
			}
		}
		
		// The superclass end handling runs last, after the buffered text has been read into
		// fields.
		super.endElement(uri, localName, qName);
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
	}
}
