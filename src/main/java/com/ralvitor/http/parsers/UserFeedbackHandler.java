/*
 * Stores the trimmed text of the desc element in the public field desc, appending characters only
 * while inside desc.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserFeedbackHandler extends AbsTaskHandler {
	private boolean in_desc = false;
	public String desc = "";

	public UserFeedbackHandler() {
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("desc".equals(localName)) {
			this.in_desc = true;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("desc".equals(localName)) {
			this.desc = buffer.toString().trim();
			in_desc = false;
		}
		// Called after every end tag, whether or not it was desc.
		clearBuffer();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (this.in_desc)
			this.buffer.append(ch, start, length);
	}
}
