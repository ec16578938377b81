/*
 * Collects user entries from a SAX parse of an XML reply. Each opening u element starts a fresh
 * UserInfo. Text inside id, name and img is buffered and, on the closing tag, trimmed into that
 * user's field. The closing u appends the user to userList. The one buffer is shared by all
 * elements and is cleared after every end tag, so each field holds only the text read since the
 * previous closing tag.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.UserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class UserSearchHandler extends AbsTaskHandler {
	private boolean in_ul = false;
	private boolean in_u = false;
	private boolean in_id = false;
	private boolean in_name = false;
	private boolean in_img = false;

	/**
	 * Shared text accumulator. It is emptied at the end of each element, so for <u><id> 7
	 * </id></u> the userid becomes "7" after trim.
	 */
	private StringBuffer buffer = new StringBuffer();
	public ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

	/**
	 * Starts non-null, so an id, name or img that appears before any u writes into this spare
	 * object instead of throwing.
	 */
	private UserInfo user = new UserInfo();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("u".equals(localName)) {
			user = new UserInfo();
			in_u = true;
		} else if ("id".equals(localName)) {
			in_id = true;
		} else if ("name".equals(localName)) {
			in_name = true;
		} else if ("img".equals(localName)) {
			in_img = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if ("u".equals(localName)) {
			userList.add(user);
			in_u = false;
		} else if ("id".equals(localName)) {
			user.userid = buffer.toString().trim();
			in_id = false;
		} else if ("name".equals(localName)) {
			user.username = buffer.toString().trim();
			in_name = false;
		} else if ("img".equals(localName)) {
			user.image = buffer.toString().trim();
			in_img = false;
		}
		// Runs for every end tag, known or not, so text never leaks from one field into the next.
		buffer.delete(0, buffer.length());
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Text outside u, id, name and img is ignored.
		if (in_u || in_id || in_name || in_img) {
			buffer.append(ch, start, length);
		}
	}
}
