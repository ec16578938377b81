/*
 * Searches a store's productions and parses each production element into a ProductionInfo.
 * getSubUrl formats start, poi_id, key_words and sort_by from the stored array with num fixed at
 * 10. Each getParser call returns a fresh MyHandler, which creates an entry when production opens,
 * copies trimmed child text into it and appends it when production closes.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ProductionInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 城邦
 * 
 *搜索城邦下的门店商品
 *参数：start,poi_id,key_words,sort_by
 * 
 */
public class SearchFamousStoreProductionTask implements IHttpTask<String[]> {
	
	/**
	 * Indexes 0 to 3 are read in getSubUrl, so setParams must supply at least four entries first.
	 */
	private String[] parms;

	@Override
	public String getLabel() {
		return "famous_store_search_productions_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyHandler();
	}

	@Override
	public String getSubUrl() {
		
		//start,poi_id,key_words,sort_by
		String str = String.format("<i n='famous_store_search_productions' " +
				"v='3.0' start='%s' num='10'><poi_id>%s</poi_id>" +
				"<key_words>%s</key_words>" +
				"<sort_by>%s</sort_by></i>", parms[0],parms[1]
				,AbsSimpleTask.escapeXml(parms[2]),parms[3]);
		// Only the keyword entry is escaped before it is inserted into the XML.
		return str;
	}

	@Override
	public void setParams(String[] t) {
		parms = t;
	}
	
	public static class MyHandler extends AbsHandler<BaseListInfo<ProductionInfo>> {

		ProductionInfo info;
		/**
		 * Owned by this handler instance; getParseredData returns this same list after parsing.
		 */
		BaseListInfo<ProductionInfo> list = new BaseListInfo<ProductionInfo>();
		private StringBuilder sb = new StringBuilder();

		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Child fields read later are written to this object, so they need to sit inside a
			// production element.
			if ("production".equals(localName)) {
				info = new ProductionInfo();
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
			// Here the item id is read from an element named id, not goods_id or poi_id as in the
			// other searches.
			if ("production".equals(localName)) {
				list.add(info);
			} else if ("id".equals(localName)) {
				info.id = sb.toString().trim();
			} else if ("name".equals(localName)) {
				info.name = sb.toString().trim();
			} else if ("price".equals(localName)) {
				info.price = sb.toString().trim();
			} else if ("unit".equals(localName)) {
				info.unit = sb.toString().trim();
			} else if ("info".equals(localName)) {
				info.info = sb.toString().trim();
			} else if ("is_recommended".equals(localName)) {
				info.is_recommended = sb.toString().trim();
			} else if ("lasted_edit_time".equals(localName)) {
				info.lasted_edit_time = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.image_url = sb.toString().trim();
			} else if ("biz_base_name".equals(localName)) {
				info.biz_base_name = sb.toString().trim();
			}
			// Cleared after every closing tag, including production itself, so text before the
			// next item is not carried over.
			sb.setLength(0);
		}


		@Override
		public BaseListInfo<ProductionInfo> getParseredData() {
			return list;
		}
	}
}
