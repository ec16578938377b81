/*
 * Requests a page of promotions for a POI, taking offset, page size and POI id as a String[], and
 * parses the reply with its own SAX handler. MyParser creates a PromInfo at each promotion start
 * tag, fills its fields from the text of the child elements, and adds it to the inherited list
 * when the promotion element closes.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsListHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetPromListByPoiByArrayTask implements IHttpTask<String[]> {
	
	private String[] args;

	@Override
	public String getLabel() {
		return "get_promotions_by_poi_id_v_3_0";
	}

	@Override
	public String getSubUrl() {
		// args[0] is start, args[1] is num and args[2] the POI id; {"0", "10", "5"} gives
		// start='0' num='10' with poi_id 5.
		String str = "<i n='get_promotions_by_poi_id' v='3.0' start='" + args[0]
				+ "' num='" + args[1] + "'><poi_id>" 
				+ args[2] + "</poi_id></i>";
		return str;
	}

	@Override
	public AbsHandler<?> getParser() {
		// Returns a new MyParser on each call rather than sharing one instance.
		return new MyParser();
	}

	@Override
	public void setParams(String[] t) {
		this.args = t;
	}
	
	private class MyParser extends AbsListHandler<PromInfo> {

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Matching uses localName, and a new PromInfo is started only here, so fields such as
			// id and name are written to the most recently opened promotion.
			if("promotion".equals(localName)){
				info = new PromInfo();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if("promotion".equals(localName)){
				list.add(info);
				
			}else if("id".equals(localName)){
				// The buffer holds all text since the previous end tag, including indentation
				// before this element's start tag, so trim strips it.
				info.id = sb.toString().trim();
				
			}else if("name".equals(localName)){
				info.name = sb.toString().trim();
				
			}else if("info".equals(localName)){
				info.info = sb.toString().trim();
				
			}else if("start_date".equals(localName)){
				info.startTime = sb.toString().trim();
				
			}else if("thru_date".equals(localName)){
				info.thru_date = sb.toString().trim();
				
			}else if("image_url".equals(localName)){
				info.img = sb.toString().trim();
				
			}
			// Clearing after every end tag, matched or not, keeps the text of one element from
			// being prepended to the next.
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Text for one element can arrive in several chunks, so each chunk is appended rather
			// than assigned.
			sb.append(ch, start, length);
		}
		
	}

}
