/*
 * Stores the trimmed text of a desc element in the public field desc, passing the buffer to
 * clearBuffer after every end tag.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResultHandler extends AbsTaskHandler {
	private boolean in_desc = false;
	public String desc = "";

	public ResultHandler() {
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
			this.desc = this.buffer.toString().trim();
			this.in_desc = false;
		}
		clearBuffer();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text outside desc is dropped here, so the buffer holds only desc content.
		if (this.in_desc)
			this.buffer.append(ch, start, length);
	}
}
