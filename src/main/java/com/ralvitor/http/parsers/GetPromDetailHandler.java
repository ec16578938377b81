/*
 * Fills one PromInfo from a promotion-detail XML response. On each closing element it copies the
 * collected text into the promotion or its embedded poi record, matched on the element's local
 * name alone. Nothing is reset on start tags, so one instance parses one document and the caller
 * reads the public info field afterward.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PromInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetPromDetailHandler extends AbsTaskHandler {
	/**
	 * Result holder filled in place; a later element with the same name overwrites the earlier
	 * value.
	 */
	public PromInfo info = new PromInfo();
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Matching ignores nesting, so an id element anywhere sets the promotion id; the poi
		// identity comes only from poi_id.
		if("id".equals(localName)) {
			info.id = buffer.toString().trim();
		} else if("name".equals(localName)) {
			info.name = buffer.toString().trim();
		} else if("info".equals(localName)) {
			info.info = buffer.toString().trim();
		} else if("start_date".equals(localName)){
			info.startTime = getBuffer();
		} else if("thru_date".equals(localName)) {
			info.thru_date = getBuffer();
		} else if("image_url".equals(localName)) {
			info.img = getBuffer();
		} else if("poi_id".equals(localName)){
			info.poi.id = buffer.toString().trim();
		} else if("poi_lon".equals(localName)) {
			info.poi.poi_lon = buffer.toString().trim();
		} else if("poi_lat".equals(localName)) {
			info.poi.poi_lat = buffer.toString().trim();
		} else if("poi_name".equals(localName)){
			info.poi.name = buffer.toString().trim();
		} else if("poi_addr".equals(localName)){
			info.poi.addr = buffer.toString().trim();
		} else if("distance".equals(localName)){
			info.poi.distance = buffer.toString().trim();
		} else if("my_poi_1st_cate_id".equals(localName)){
			info.poi.my_poi_1st_cate_id = getBuffer();
		} else if("my_poi_2nd_cate_names".equals(localName)){
			info.poi.my_poi_2nd_cate_names = getBuffer();
		} else if("poi_image_url".equals(localName)){
			info.poi.image_url = getBuffer();
		} else if ("biz_type".equals(localName)) {
			info.poi.biz_type = getBuffer();
		}
		// Runs after every closing tag, matched or not, so text from one element never carries
		// into the next field.
		clearBuffer();
	}

}
