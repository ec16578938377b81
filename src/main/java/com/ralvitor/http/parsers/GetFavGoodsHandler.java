/*
 * Turns goods elements of a favorites response into GoodInfo objects in the public list. Character
 * data goes to the buffer of AbsTaskHandler; each end tag copies that text, trimmed, into the
 * current item or its poi, then empties the buffer. The id tag is stored as favId while goods_id
 * is stored as id.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.GoodInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFavGoodsHandler extends AbsTaskHandler {
	
	
	/**
	 * Replaced at each goods start tag; the item is added at the goods end tag, so fields set in
	 * between belong to it.
	 */
	private GoodInfo info = new GoodInfo();
	
	public ArrayList<GoodInfo> list = new ArrayList<GoodInfo>();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("goods".equals(localName)){
			this.info = new GoodInfo();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("goods".equals(localName)){
			this.list.add(this.info);
		}else if("id".equals(localName)){
			this.info.favId = this.buffer.toString().trim();
		}else if("goods_id".equals(localName)){
			this.info.id = this.getBuffer();
		} else if("name".equals(localName)){
			this.info.name = this.buffer.toString().trim();
		} else if("price".equals(localName)){
			this.info.price = this.buffer.toString().trim();
		} else if("poi_id".equals(localName)){
			// This handler never assigns info.poi, so GoodInfo must supply a non-null poi or these
			// branches throw.
			this.info.poi.id = this.buffer.toString().trim();
		} else if("poi_lon".equals(localName)){
			this.info.poi.poi_lon = this.buffer.toString().trim();
		} else if("poi_lat".equals(localName)){
			this.info.poi.poi_lat = this.buffer.toString().trim();
		} else if("poi_name".equals(localName)){
			this.info.poi.name = this.buffer.toString().trim();
		} else if("poi_addr".equals(localName)){
			this.info.poi.addr = this.buffer.toString().trim();
		} else if("distance".equals(localName)){
			this.info.poi.distance = this.buffer.toString().trim();
		}
		// Cleared after every end tag, including goods, so each leaf value holds only its own
		// text.
		this.buffer.setLength(0);
	}
}
