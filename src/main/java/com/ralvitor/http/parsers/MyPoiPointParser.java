/*
 * Parses a list of a user's points of interest into MyPoiPointInfo entries, using the list, info
 * and sb members of the base list handler. A poi start tag creates the current entry, each closing
 * field tag stores the trimmed text of sb into it, and the poi closing tag appends it. The base
 * callbacks run before this class's own work in each method.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.MyPoiPointInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyPoiPointParser extends AbsListHandler<MyPoiPointInfo> {

	public MyPoiPointParser() {
		super();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("poi".equals(localName)) {
			info = new MyPoiPointInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// sb receives the text too, in addition to what the base characters does with it.
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The base endElement runs first, so it sees sb before the fields below read it and before
		// it is cleared.
		super.endElement(uri, localName, qName);
		// Fields match on local name only, so an id or name element anywhere inside poi lands on
		// the current entry.
		if ("poi".equals(localName)) {
			list.add(info);
		} else if ("id".equals(localName)) {
			((MyPoiPointInfo) info).id = sb.toString().trim();
		} else if ("addr".equals(localName)) {
			((MyPoiPointInfo) info).addr = sb.toString().trim();
		} else if ("distance".equals(localName)) {
			((MyPoiPointInfo) info).distance = sb.toString().trim();
		} else if ("goods_num".equals(localName)) {
			((MyPoiPointInfo) info).goods_num = sb.toString().trim();
		} else if ("is_authen".equals(localName)) {
			((MyPoiPointInfo) info).is_authen = sb.toString().trim();
		} else if ("kpi_level_spec".equals(localName)) {
			((MyPoiPointInfo) info).kpi_level_spec = sb.toString().trim();
		} else if ("my_poi_1st_cate_name".equals(localName)) {
			((MyPoiPointInfo) info).my_poi_1st_cate_name = sb.toString()
					.trim();
		} else if ("my_poi_2nd_cate_name".equals(localName)) {
			((MyPoiPointInfo) info).my_poi_2nd_cate_name = sb.toString()
					.trim();
		} else if ("name".equals(localName)) {
			((MyPoiPointInfo) info).name = sb.toString().trim();
		} else if ("poi_lat".equals(localName)) {
			((MyPoiPointInfo) info).poi_lat = sb.toString().trim();
		} else if ("poi_lon".equals(localName)) {
			((MyPoiPointInfo) info).poi_lon = sb.toString().trim();
		} else if ("promotion_num".equals(localName)) {
			((MyPoiPointInfo) info).promotion_num = sb.toString().trim();
		} else if ("available_biz_base_points".equals(localName)) {
			((MyPoiPointInfo) info).available_biz_base_points = sb.toString()
					.trim();
		} else if ("biz_base_points".equals(localName)) {
			((MyPoiPointInfo) info).biz_base_points = sb.toString().trim();
		} else if ("image_url".equals(localName)) {
			((MyPoiPointInfo) info).image_url = sb.toString().trim();
		}
		// Reset after every closing tag; without it, the text of consecutive fields would run
		// together, so 12 followed by Main would read 12Main.
		sb.setLength(0);
	}

}
