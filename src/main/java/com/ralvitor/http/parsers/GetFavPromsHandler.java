/*
 * Builds PromInfo objects from the promotion elements of a favorites response into the public
 * list. Start tags go to AbsTaskHandler and a new PromInfo begins at each promotion; end tags copy
 * the trimmed buffer text into the current promotion or its poi, and the buffer is emptied after
 * each one. The id tag is stored as favId and promotion_id as id.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PromInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFavPromsHandler extends AbsTaskHandler {
	

	private PromInfo info = new PromInfo();
	
	public ArrayList<PromInfo> list = new ArrayList<PromInfo>();
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Unlike the goods and POI handlers, this one also passes every start tag up to
		// AbsTaskHandler.
		super.startElement(uri, localName, qName, attributes);
		if("promotion".equals(localName)){
			this.info = new PromInfo();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("promotion".equals(localName)){
			this.list.add(this.info);
		}else if("id".equals(localName)){
			this.info.favId = this.buffer.toString().trim();
		}else if("promotion_id".equals(localName)){
			this.info.id = this.getBuffer();
		}else if("name".equals(localName)){
			this.info.name = this.buffer.toString().trim();
		}else if("start_date".equals(localName)){
			// start_date is stored in startTime, while thru_date keeps its own field name.
			this.info.startTime = this.getBuffer();
		}else if("thru_date".equals(localName)){
			this.info.thru_date = this.buffer.toString().trim();
		}else if("poi_id".equals(localName)){
			// info.poi is never assigned here, so PromInfo must provide a non-null poi for these
			// branches.
			this.info.poi.id = this.buffer.toString().trim();
		}else if("poi_lon".equals(localName)){
			this.info.poi.poi_lon = this.buffer.toString().trim();
		}else if("poi_lat".equals(localName)){
			this.info.poi.poi_lat = this.buffer.toString().trim();
		}else if("poi_name".equals(localName)){
			this.info.poi.name = this.buffer.toString().trim();
		}else if("poi_addr".equals(localName)){
			this.info.poi.addr = this.buffer.toString().trim();
		}else if("distance".equals(localName)){
			this.info.poi.distance = this.buffer.toString().trim();
		}
		// Emptied after every end tag so each leaf value starts from an empty buffer.
		this.buffer.setLength(0);
	}
}
