/*
 * Builds the get_famous_store_detail request for one poi_id and parses the reply with a
 * PoiDetailParser subclass that adds zones and child_num to a FamousStoreDetail. The subclass
 * handles zone tags and child_num itself, passes every other tag to PoiDetailParser, and shares
 * that parent's info object and sb buffer.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.FamousStoreDetail;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.PoiDetailParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFamousStoreDetailTask implements IHttpTask<String> {
	private String id;

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	private class MyParser extends PoiDetailParser {

		private FamousStoreDetail.Zone z;
		private boolean in_zone;

		private MyParser() {
			// Sets info to a FamousStoreDetail so the casts in getParseredData and endElement
			// hold.
			info = new FamousStoreDetail();
		}

		// child_num
		// zones

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// zone opening tags are not passed to the superclass. They start a new Zone and mark
			// it open.
			if ("zone".equals(localName)) {
				z = new FamousStoreDetail.Zone();
				in_zone = true;
			} else {
				super.startElement(uri, localName, qName, attributes);
			}
		}

		@Override
		public FamousStoreDetail getParseredData() {
			return (FamousStoreDetail) info;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// While a zone is open, id, k and v fill z and are not passed to the superclass. The
			// closing zone tag appends z to zones.
			if (in_zone) {
				if ("zone".equals(localName)) {
					in_zone = false;
					((FamousStoreDetail) info).zones.add(z);
				} else if ("id".equals(localName)) {
					z.id = sb.toString().trim();
				} else if ("k".equals(localName)) {
					z.k = sb.toString().trim();
				} else if ("v".equals(localName)) {
					z.v = sb.toString().trim();
				}
			} else {
				if ("child_num".equals(localName)) {
					((FamousStoreDetail) info).child_num = sb.toString().trim();
				} else {
					super.endElement(uri, localName, qName);
				}
			}
			// Emptied after every closing tag, including tags handed to the superclass.
			sb.setLength(0);
		}
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_famous_store_detail' v='3.0'><poi_id>"
				+ id
				+ "</poi_id></i>";
	}

	@Override
	public void setParams(String id) {
		this.id = id;
	}

	@Override
	public String getLabel() {
		return "get_famous_store_detail_v_3_0";
	}

}
