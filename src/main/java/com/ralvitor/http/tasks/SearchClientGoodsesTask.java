/*
 * Builds the search_client_goodses request for one interest point and parses the goods list it
 * returns. setParams must run before getSubUrl, which reads the stored array; the nested parser
 * then starts a GoodInfo at each goods element, fills it from the child elements and adds it to
 * the inherited list when goods closes.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsListHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * 查找客户商品
 * <param name="poi_id">兴趣点id</param>
 * <param name="key_words">关键字</param>
 */
public class SearchClientGoodsesTask implements IHttpTask<String[]> {

	/**
	 * Order is start, poi_id, key_words, then an optional num; fewer than three entries makes
	 * getSubUrl fail on an array index.
	 */
	private String[] args;

	@Override
	public void setParams(String[] t) {
		this.args = t;
	}

	@Override
	public String getLabel() {
		return "search_client_goodses_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	@Override
	public String getSubUrl() {
		String start = args[0];
		String poi_id = args[1];
		String key_words = AbsSimpleTask.escapeXml(args[2]);
		// With exactly three entries the page size falls back to 10, so {"0","42","tea"} yields
		// start='0' num='10'.
		String num = args.length == 3 ? "10" : args[3];
		return "<i n='search_client_goodses' v='3.0' start='" + start + "' num='" + num + "'><poi_id>" + poi_id + "</poi_id><key_words>" + key_words + "</key_words></i>";
	}

	private class MyParser extends AbsListHandler<GoodInfo> {

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("goods".equals(localName))
				info = new GoodInfo();
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// Field elements are expected inside a goods element, since info is only created when
			// goods opens.
			if ("goods".equals(localName))
				list.add(info);
			else if ("goods_id".equals(localName))
				info.id = sb.toString().trim();
			else if ("name".equals(localName))
				info.name = sb.toString().trim();
			else if ("image_url".equals(localName))
				info.img = sb.toString().trim();
			else if ("price".equals(localName))
				info.price = sb.toString().trim();
			else if ("unit".equals(localName))
				info.unit = sb.toString().trim();
			// Clearing after every closing tag keeps one element's text from leaking into the
			// next; trim removes whitespace gathered between tags.
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			sb.append(ch, start, length);
		}
	}
}
