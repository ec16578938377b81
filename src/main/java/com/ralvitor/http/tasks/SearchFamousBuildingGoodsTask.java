/*
 * Searches goods inside one building and parses each returned goods element into a GoodInfo.
 * setParams stores a four-entry array that getSubUrl formats in the order start, id, key_words,
 * sort_by, with the page size fixed at 10. A new MyHandler comes from every getParser call; it
 * opens a GoodInfo at goods, fills it from child elements and collects it in its list.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 跟进某个城邦，搜索城邦内商品
 * @param start
 * @param poi_id
 * @param key_words 商品/门店名称关键字 *
 * @param sort_by 1标识综合排序，2标识最新排序 ,3标识离我最近
 * 参数：start,poi_id,key_words,sort_by
 */
public class SearchFamousBuildingGoodsTask implements IHttpTask<String[]> {
	
	/**
	 * Needs at least four entries; getSubUrl reads indexes 0 to 3 without checks.
	 */
	private String[] parms;

	@Override
	public String getLabel() {
		return "search_famous_building_goodses_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyHandler();
	}

	@Override
	public String getSubUrl() {
		
		// The second entry is sent in an id element, not poi_id, and only key_words is passed
		// through escapeXml.
		String str = String.format("<i n='search_famous_building_goodses' " +
				"v='3.0' start='%s' num='10'><id>%s</id>" +
				"<key_words>%s</key_words>" +
				"<sort_by>%s</sort_by></i>", parms[0],parms[1]
				,AbsSimpleTask.escapeXml(parms[2]),parms[3]);
		return str;
	}

	@Override
	public void setParams(String[] t) {
		parms = t;
	}
	
	public static class MyHandler extends AbsHandler<BaseListInfo<GoodInfo>> {

		GoodInfo info;
		BaseListInfo<GoodInfo> list = new BaseListInfo<GoodInfo>();
		private StringBuilder sb = new StringBuilder();
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("goods".equals(localName)) {
				info = new GoodInfo();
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
			// The finished goods is appended only on its closing tag, after all its fields are
			// read.
			if ("goods".equals(localName)) {
				list.add(info);
			} else if ("goods_id".equals(localName)) {
				info.id = sb.toString().trim();
			} else if ("name".equals(localName)) {
				info.name = sb.toString().trim();
			} else if ("price".equals(localName)) {
				info.price = sb.toString().trim();
			} else if ("poi_id".equals(localName)) {
				// These three fields go into the nested poi object of the current goods instead of
				// the goods itself.
				info.poi.id = sb.toString().trim();
			} else if ("biz_base_name".equals(localName)) {
				info.poi.biz_base_name = sb.toString().trim();
			} else if ("position".equals(localName)) {
				info.poi.position = sb.toString().trim();
			}else if ("image_url".equals(localName)) {
				info.img = sb.toString().trim();
			}else if ("unit".equals(localName)) {
				info.unit = sb.toString().trim();
			}
			
			// Clearing here means the next element's value starts from empty text.
			sb.setLength(0);
		}

		@Override
		public BaseListInfo<GoodInfo> getParseredData() {
			return list;
		}
	}
		
}
