/*
 * Requests the policies of a poi and collects the trimmed text of each baodan element into a list.
 * getParser returns a new inner parser on every call, so each parse starts with an empty list.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsListHandler;

import org.xml.sax.SAXException;

public class MyPoliciesTask implements IHttpTask<String> {
	
	private String poi;

	@Override
	public String getLabel() {
		return "my_policies_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='my_policies' v='3.0'><poi_id>" + poi + "</poi_id></i>";
	}

	@Override
	public void setParams(String params) {
		poi = params;
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}
	
	/**
	 * Uses the sb buffer and the list inherited from AbsListHandler; it declares no fields of its
	 * own.
	 */
	private class MyParser extends AbsListHandler<String> {
		
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// The text is buffered because characters can deliver one element's content in several
			// chunks.
			sb.append(ch, start, length);
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if("baodan".equals(localName)) {
				list.add(sb.toString().trim());
			}
			// The buffer is cleared at every end tag, so only text that follows the most recent
			// end tag reaches the next baodan value. For example, <baodan> P1 </baodan> adds "P1".
			sb.setLength(0);
		}
		
	}

}
