/*
 * Builds PoiInfo objects from the poi elements of a favorites response and appends each to the
 * public list at its end tag. All text goes to the buffer of AbsTaskHandler, and every end tag
 * first stores the trimmed text in the matching field of the current PoiInfo, then calls
 * clearBuffer. Tags not in the chain are ignored apart from that clearing.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PoiInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFavPoisHandler extends AbsTaskHandler {

	public ArrayList<PoiInfo> list = new ArrayList<PoiInfo>();

	/**
	 * Swapped for a new object at each poi start tag, so entries already in list are not touched
	 * by later tags.
	 */
	private PoiInfo info = new PoiInfo();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("poi".equals(localName)) {
			info = new PoiInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("poi".equals(localName)) {
			list.add(info);
		} else if ("addr".equals(localName)) {
			info.addr = this.buffer.toString().trim();
		} else if ("distance".equals(localName)) {
			info.distance = this.buffer.toString().trim();
		} else if ("goods_num".equals(localName)) {
			info.goods_num = this.buffer.toString().trim();
		} else if ("id".equals(localName)) {
			info.favId = this.buffer.toString().trim();
		} else if ("poi_id".equals(localName)) {
			info.id = this.getBuffer();
		} else if ("is_authen".equals(localName)) {
			info.is_authen = this.buffer.toString().trim();
		} else if ("kpi_level".equals(localName)) {
			info.kpi_level = this.buffer.toString().trim();
		} else if ("my_poi_1st_cate_id".equals(localName)) {
			info.my_poi_1st_cate_id = this.buffer.toString().trim();
		} else if ("my_poi_2nd_cate_names".equals(localName)) {
			info.my_poi_2nd_cate_names = this.buffer.toString().trim();
		} else if ("name".equals(localName)) {
			info.name = this.buffer.toString().trim();
		} else if ("poi_lat".equals(localName)) {
			info.poi_lat = this.buffer.toString().trim();
		} else if ("poi_lon".equals(localName)) {
			info.poi_lon = this.buffer.toString().trim();
		} else if ("promotion_num".equals(localName)) {
			info.promotion_num = this.buffer.toString().trim();
		}

		// Runs after every end tag, matched or not, so text from one element never reaches the
		// next.
		this.clearBuffer();
	}
}
