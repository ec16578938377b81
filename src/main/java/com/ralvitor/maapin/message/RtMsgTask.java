/*
 * Describes the HTTP task for the get_real_msgs request: a fixed request body and label, plus a
 * SAX handler that builds one RtMsg from the reply.
 */
package com.ralvitor.maapin.message;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;

import org.xml.sax.SAXException;

public class RtMsgTask implements IHttpTask<Object>{
	
	private RtMsgHandler handler;
	
	public static class RtMsgHandler extends AbsTaskHandler{

		public RtMsg msg;
		
		public RtMsgHandler() {
			msg = new RtMsg();
		}
		
		/**
		 * Each matching closing tag copies the buffered text into msg; a tag seen twice overwrites
		 * the earlier value, and other tags are ignored.
		 */
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {	
			if ("id".equals(localName)) {
				// Id text that is not a number makes parseInt throw NumberFormatException.
				msg.id = Integer.parseInt(getBuffer());
			} else if ("msg_type".equals(localName)) {
				msg.msgType = getBuffer();
			} else if ("info".equals(localName)) {
				msg.info = getBuffer();
			} else if ("user_id".equals(localName)) {
				msg.userId = getBuffer();
			} else if ("user_name".equals(localName)) {
				msg.userName = getBuffer();
			} else if ("thru_date".equals(localName)) {
				msg.time = getBuffer();
			}

			// Called after the field is copied, so the buffer is read before the base handler
			// processes the element.
			super.endElement(uri, localName, qName);
		}
		
	}

	public RtMsgTask() {
		handler = new RtMsgHandler();
	}

	/**
	 * Takes no parameters, because the request body is fixed.
	 */
	@Override
	public void setParams(Object params) {
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_real_msgs' v='3.0'></i>";
	}

	@Override
	public String getLabel() {
		return "get_real_msgs_v_3_0";
	}

}
