/*
 * Fetches a single fresh news record by sending the replies request with start 0 and num 1, then
 * reads the top-level fields into one FreshNewsInfo. A new MyParser is made on each getParser
 * call. Everything inside fresh_newses is ignored: characters drops its text, and endElement only
 * watches for its closing tag.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFreshNewsTask implements IHttpTask<String> {
	private String id;

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	@Override
	public String getSubUrl() {
		return String.format("<i n='get_replies_by_fresh_news_id' v='3.0' start='0' num='1'>"
				+ "<fresh_news_id>%s</fresh_news_id></i>", id);
	}

	@Override
	public void setParams(String id) {
		this.id = id;
	}

	@Override
	public String getLabel() {
		return "get_replies_by_fresh_news_id_v_3_0";
	}

	private class MyParser extends AbsHandler<FreshNewsInfo> {
		/**
		 * True from the opening fresh_newses tag until its closing tag.
		 */
		private boolean in_fn;
		FreshNewsInfo info = new FreshNewsInfo();
		private StringBuilder sb = new StringBuilder();

		@Override
		public FreshNewsInfo getParseredData() {
			return info;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("fresh_newses".equals(localName)) {
				in_fn = true;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Text inside fresh_newses is never buffered, so reply text cannot reach the record's
			// fields.
			if (!in_fn) {
				sb.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (in_fn) {
				if ("fresh_newses".equals(localName)) {
					in_fn = false;
				}
			} else {

				// Each known tag outside fresh_newses sets the matching info field from the
				// trimmed text. A later tag with the same name overwrites the earlier value.
				if ("id".equals(localName)) {
					info.id = sb.toString().trim();
				} else if ("user_id".equals(localName)) {
					info.user_id = sb.toString().trim();
				} else if ("user_image_url".equals(localName)) {
					info.user_image_url = sb.toString().trim();
				} else if ("user_name".equals(localName)) {
					info.user_name = sb.toString().trim();
				} else if ("info".equals(localName)) {
					info.info = sb.toString().trim();
				} else if ("image_url".equals(localName)) {
					info.image_url = sb.toString().trim();
				} else if ("poi_id".equals(localName)) {
					info.poi_id = sb.toString().trim();
				} else if ("name_or_addr".equals(localName)) {
					info.name_or_addr = sb.toString().trim();
				} else if ("created_at".equals(localName)) {
					info.created_at = sb.toString().trim();
				}
				// Emptied only after closing tags outside fresh_newses. Inside it nothing is
				// appended, so whatever was in the buffer when fresh_newses opened stays there
				// until the next closing tag outside it.
				sb.setLength(0);

			}
		}
	}
}
