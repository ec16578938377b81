/*
 * Builds the famous_building_search_children request and turns the reply into a list of PoiInfo
 * entries. getSubUrl formats six positional parameters into a fixed XML fragment with a page size
 * of 10. Each getParser call creates a fresh MyHandler, so its list starts empty for every parse.
 * The handler creates a PoiInfo when a poi element opens, copies child text into it and appends it
 * to the list when poi closes.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 城邦
 * 
 *
 */
public class SearchFamousBuildingChildrenTask implements IHttpTask<String[]> {
	
	/**
	 * Must be set through setParams with at least six entries before getSubUrl runs, or the format
	 * call fails.
	 */
	private String[] parms;

	@Override
	public String getLabel() {
		return "famous_building_search_children_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyHandler();
	}

	@Override
	public String getSubUrl() {
		
		//start,poi_id,zone_id,my_poi_1st_cate_id,key_words,sort_by
		String str = String.format("<i n='famous_building_search_children' " +
				"v='3.0' start='%s' num='10'><poi_id>%s</poi_id><zone_id>%s</zone_id>" +
				"<my_poi_1st_cate_id>%s</my_poi_1st_cate_id><key_words>%s</key_words>" +
				"<sort_by>%s</sort_by></i>", parms[0],parms[1],parms[2]
				,parms[3],AbsSimpleTask.escapeXml(parms[4]),parms[5]);
		// Only the key_words entry goes through escapeXml; the other five are inserted as given,
		// and a null entry becomes the text "null".
		return str;
	}

	@Override
	public void setParams(String[] t) {
		parms = t;
	}
	
	public static class MyHandler extends AbsHandler<BaseListInfo<PoiInfo>> {

		/**
		 * The entry currently being filled, replaced at each opening poi tag.
		 */
		PoiInfo info;
		BaseListInfo<PoiInfo> list = new BaseListInfo<PoiInfo>();
		/**
		 * Collects text across characters calls, since SAX may deliver one element's text in
		 * several pieces.
		 */
		private StringBuilder sb = new StringBuilder();
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("poi".equals(localName)) {
				info = new PoiInfo();
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			sb.append(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Closing poi adds the current entry; a poi with no child elements is still added with
			// empty fields.
			if ("poi".equals(localName)) {
				list.add(info);
			} else if ("poi_id".equals(localName)) {
				info.id = sb.toString().trim();
			} else if ("name".equals(localName)) {
				info.name = sb.toString().trim();
			} else if ("addr".equals(localName)) {
				info.addr = sb.toString().trim();
			} else if ("kpi_level".equals(localName)) { 
				info.kpi_level = sb.toString().trim();
			} else if ("promotion_num".equals(localName)) { 
				info.promotion_num = sb.toString().trim();
			} else if ("goods_num".equals(localName)) { 
				info.goods_num = sb.toString().trim();
			} else if ("is_authen".equals(localName)) { 
				info.is_authen = sb.toString().trim();
			}else if ("biz_type".equals(localName)) { 
				info.biz_type = sb.toString().trim();
			}else if ("distance".equals(localName)) { 
				info.distance = sb.toString().trim();
			}else if ("image_url".equals(localName)) { 
				info.image_url = sb.toString().trim();
			}else if ("position".equals(localName)) { 
				info.position = sb.toString().trim();
			}
			
			// Reset on every closing tag, so a value holds only text read since the previous
			// closing tag, trimmed of surrounding whitespace.
			sb.setLength(0);
		}

		@Override
		public BaseListInfo<PoiInfo> getParseredData() {
			return list;
		}
	}

}
