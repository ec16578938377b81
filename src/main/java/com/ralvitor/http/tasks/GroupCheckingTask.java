/*
 * Asks whether a POI belongs to a client and turns the reply into a boolean. getSubUrl sends the
 * POI id from setParams, and the single LocalHandler kept by the task sets its public result field
 * when the answer element closes.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;

import org.xml.sax.SAXException;

/**
 * 
 * @category 判断POI是否属于某个客户
 *
 */
public class GroupCheckingTask implements IHttpTask<String> {
	
	private String poiId;
	private LocalHandler handler = new LocalHandler();

	@Override
	public String getLabel() {
		return "is_in_a_client_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='is_in_a_client' v='3.0'><poi_id>" + poiId + "</poi_id> </i>";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public void setParams(String t) {
		poiId = t;
	}
	
	public static class LocalHandler extends AbsTaskHandler {
		
		/**
		 * Starts false and changes only when an answer element is seen, so a reply without one
		 * leaves the value from the previous parse, or false on the first parse.
		 */
		public boolean result = false;

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if("answer".equals(localName)){
				// This is an exact comparison with the buffered text: 1 gives true, and any other
				// text, such as 0, gives false.
				result = "1".equals(getBuffer());
			}
			// The buffer is read before the event is passed on to the parent handler.
			super.endElement(uri, localName, qName);
		}
		
	}

}
