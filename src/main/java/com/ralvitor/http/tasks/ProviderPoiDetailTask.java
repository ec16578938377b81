/*
 * Sends a provider poi's location and descriptive fields to the server and extracts the id in the
 * reply. setParams stores a PoiInfo, and getSubUrl escapes ten of its fields into the body after a
 * fixed id of 0. getParser returns a new inner SAX handler that gathers only the text inside id
 * elements, so each parse starts with an empty buffer.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProviderPoiDetailTask implements IHttpTask<PoiInfo> {

	private PoiInfo info;

	@Override
	public String getLabel() {
		return "get_provider_poi_detail_v_3_0";
	}

	/**
	 * info must be set first, because a null info throws NullPointerException. Null fields are
	 * written as the text null.
	 */
	@Override
	public String getSubUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("<i n='get_provider_poi_detail' v='3.0'><id>0</id><poi_lon>");
		sb.append(escapeXml(info.poi_lon));
		sb.append("</poi_lon><poi_lat>");
		sb.append(escapeXml(info.poi_lat));
		sb.append("</poi_lat><region_id>");
		sb.append(escapeXml(info.region_id));
		sb.append("</region_id><pguid>");
		sb.append(escapeXml(info.pguid));
		sb.append("</pguid><name>");
		sb.append(escapeXml(info.name));
		sb.append("</name><addr>");
		sb.append(escapeXml(info.addr));
		sb.append("</addr><phone>");
		sb.append(escapeXml(info.phone));
		sb.append("</phone><my_poi_1st_cate_id>");
		sb.append(escapeXml(info.my_poi_1st_cate_id));
		sb.append("</my_poi_1st_cate_id><my_poi_2nd_cate_names>");
		sb.append(escapeXml(info.my_poi_2nd_cate_names));
		sb.append("</my_poi_2nd_cate_names><image_url>");
		sb.append(escapeXml(info.image_url));
		sb.append("</image_url></i>");
		return sb.toString();
	}

	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void setParams(PoiInfo params) {
		info = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	/**
	 * Text is collected only while in_id is true, so every other element is ignored. If the reply
	 * holds several id elements, their texts are joined in one buffer and never cleared between
	 * them.
	 */
	private class MyParser extends AbsHandler<String> {
		private boolean in_id;
		StringBuilder sb = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// The flag is set by the start tag and cleared by the matching end tag, so the text
			// between them is captured.
			if ("id".equals(localName)) {
				in_id = true;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (in_id) {
				sb.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if ("id".equals(localName)) {
				in_id = false;
			}
		}

		@Override
		public String getParseredData() {
			// Returns an empty string when no id element was seen. For example, <id> 57 </id>
			// yields "57".
			return sb.toString().trim();
		}

	}
}
