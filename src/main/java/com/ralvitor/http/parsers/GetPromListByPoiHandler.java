/*
 * Parses a list of promotions tied to a point of interest into the public list field. Each
 * promotion start tag creates a fresh PromInfo, and closing field tags write the collected text
 * into it or its poi. The promotion end tag appends the record, so one instance gathers every
 * promotion in the document.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PromInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetPromListByPoiHandler extends AbsTaskHandler {
	/**
	 * Current record; field tags seen before the first promotion start land in this initial
	 * object, which is never added to the list.
	 */
	private PromInfo prom = new PromInfo();;

	public ArrayList<PromInfo> list = new ArrayList<PromInfo>();
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("promotion".equals(localName)){
			prom = new PromInfo();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("poi_id".equals(localName)){
			prom.poi.id = buffer.toString().toString().trim();
		}else
		if("poi_lon".equals(localName)){
			prom.poi.poi_lon = getBuffer();
		}else
		if("poi_lat".equals(localName)){
			prom.poi.poi_lat = getBuffer();
		}else
		if("poi_name".equals(localName)){
			prom.poi.name = getBuffer();
		}else
		if("poi_addr".equals(localName)){
			prom.poi.addr = getBuffer();
		}else
		if("remark_level".equals(localName)){
			prom.poi.kpi_level = getBuffer();
		}else
		if("distance".equals(localName)){
			prom.poi.distance = getBuffer();
		}else
		if("sys_datetime".equals(localName)){
			prom.poi.datetime = getBuffer();
		}else
		if("promotion".equals(localName)){
			// Appends the object the field tags wrote into; the next promotion start replaces the
			// reference, so entries already in the list stay unchanged.
			list.add(prom);
		}else
		if("id".equals(localName)){
			prom.id = getBuffer();
		}else
		if("name".equals(localName)){
			prom.name = getBuffer();
		}else
		if("info".equals(localName)){
			prom.info = getBuffer();
		}else
		if("start_date".equals(localName)){
			prom.startTime = getBuffer();
		}else
		if("thru_date".equals(localName)){
			prom.thru_date = getBuffer();
		}
		clearBuffer();
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	
}
