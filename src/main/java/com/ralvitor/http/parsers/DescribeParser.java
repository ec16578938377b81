/*
 * SAX handler that keeps the trimmed text of the desc element and returns it, or "" when there is
 * none.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.SAXException;

/**
 * 写操作的返回: &lt;desc&gt; 的文本
 */
public class DescribeParser extends AbsHandler<String> {

	private StringBuilder sb = new StringBuilder();
	private String desc = "";

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Text from every other element is discarded; if there are several desc elements, the last
		// one wins.
		if ("desc".equals(localName)) {
			desc = sb.toString().trim();
		}
		// The buffer is reset after each end tag, so text from earlier elements does not leak into
		// desc.
		sb.setLength(0);
	}

	@Override
	public String getParseredData() {
		return desc;
	}
}
