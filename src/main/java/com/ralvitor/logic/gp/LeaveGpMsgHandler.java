/*
 * Collects SAX text events from the leave-message response, copying the desc and id elements into
 * the ResultInfo that GroupLogic.leaveMsg returns.
 */
package com.ralvitor.logic.gp;

import com.ralvitor.http.parsers.AbsTaskHandler;

import org.xml.sax.SAXException;

public class LeaveGpMsgHandler extends AbsTaskHandler {
	public ResultInfo resInfo = new ResultInfo();

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("desc".equals(localName)) {
			resInfo.desc = this.buffer.toString().trim();
		} else if ("id".equals(localName)) {
			resInfo.id = this.getBuffer();
		}
		super.endElement(uri, localName, qName);
	}
}
