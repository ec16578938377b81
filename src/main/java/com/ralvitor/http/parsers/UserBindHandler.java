/*
 * Reads the reply to a phone bind request. An element named code_by_user_phone_v_2_1 sets state to
 * 1 (STATE_SEND_CODE) and user_bind_phone_v_2_1 sets it to 2 (STATE_BIND); state stays 0 if
 * neither appears. The trimmed text of flg and desc is stored in the public fields of the same
 * names.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserBindHandler extends AbsTaskHandler {
	public static final int STATE_SEND_CODE = 1;
	public static final int STATE_BIND = 2;
	private boolean in_code_by_user_phone_v_2_1 = false;
	private boolean in_user_bind_phone_v_2_1 = false;
	private boolean in_flg = false;
	private boolean in_desc = false;

	private StringBuffer buffer = new StringBuffer();
	public int state = 0;
	public String flg = "";
	public String desc = "";

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("code_by_user_phone_v_2_1".equals(localName)) {
			state = 1;
		} else if ("user_bind_phone_v_2_1".equals(localName)) {
			state = 2;
		}
		if ("flg".equals(localName)) {
			in_flg = true;
		} else if ("desc".equals(localName)) {
			in_desc = true;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("flg".equals(localName)) {
			flg = buffer.toString().trim();
			in_flg = false;
		} else if ("desc".equals(localName)) {
			desc = buffer.toString().trim();
			in_desc = false;
		}
		// Uses the StringBuffer declared in this class, emptied after every end tag; text is
		// appended only while inside flg or desc.
		buffer.delete(0, buffer.length());
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (in_flg || in_desc)
			buffer.append(ch, start, length);
	}
}
