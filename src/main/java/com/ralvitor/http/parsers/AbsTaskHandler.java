/*
 * Base SAX handler that gathers element text into a buffer and returns itself as the parse result.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.SAXException;

/**
 * 解析结果即处理器本身, 子类把数据放在自己的 public 字段中
 */
public class AbsTaskHandler extends AbsHandler<AbsTaskHandler> {

	protected StringBuilder buffer = new StringBuilder();

	/**
	 * Subclasses must read this in their own endElement before calling this endElement, which
	 * empties the buffer.
	 */
	protected String getBuffer() {
		return buffer.toString().trim();
	}

	protected void clearBuffer() {
		buffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so the chunks are appended.
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		clearBuffer();
	}

	@Override
	public AbsTaskHandler getParseredData() {
		return this;
	}
}
