/*
 * Collects promotions from a search response into the public list, one PromInfo per last_promotion
 * element. A last_promotion start tag creates a new info, leaf end tags fill it and its nested
 * poi, and the matching end tag appends it. Text accumulation is left to the inherited characters
 * method.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PromInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchPromsHandler extends AbsTaskHandler {

	/**
	 * Starts non-null, so leaf tags seen before the first last_promotion still have a target.
	 */
	private PromInfo info = new PromInfo();
	public ArrayList<PromInfo> list = new ArrayList<PromInfo>();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("last_promotion".equals(localName))
			info = new PromInfo();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Tag names differ from field names in places: promotion_id goes to id, start_date to
		// startTime, promotion_num to count, and the poi_ tags to the nested poi.
		if ("last_promotion".equals(localName)) {
			list.add(info);
		} else if ("promotion_id".equals(localName)) {
			info.id = getBuffer();
		} else if ("name".equals(localName)) {
			info.name = buffer.toString().trim();
		} else if ("start_date".equals(localName)) {
			info.startTime = getBuffer();
		} else if ("thru_date".equals(localName)) {
			info.thru_date = buffer.toString().trim();
		} else if ("promotion_num".equals(localName)) {
			info.count = getBuffer();
		} else if ("poi_id".equals(localName)) {
			info.poi.id = buffer.toString().trim();
		} else if ("poi_lon".equals(localName)) {
			info.poi.poi_lon = buffer.toString().trim();
		} else if ("poi_lat".equals(localName)) {
			info.poi.poi_lat = buffer.toString().trim();
		} else if ("poi_name".equals(localName)) {
			info.poi.name = buffer.toString().trim();
		} else if ("poi_addr".equals(localName)) {
			info.poi.addr = buffer.toString().trim();
		} else if ("distance".equals(localName)) {
			info.poi.distance = buffer.toString().trim();
		} else if ("biz_type".equals(localName)) {
			info.poi.biz_type = buffer.toString().trim();
		}
		buffer.setLength(0);
	}
}
