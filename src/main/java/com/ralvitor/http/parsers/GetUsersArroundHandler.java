/*
 * Collects friend entries into the public list. Each friend start tag opens a UserInfo, field end
 * tags copy trimmed text into it, and the friend end tag appends it. Three flags gate characters
 * so only text inside id-, name- or image-like elements reaches the buffer.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.UserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetUsersArroundHandler extends AbsTaskHandler {
	public ArrayList<UserInfo> list = new ArrayList<UserInfo>();
	private boolean in_image_url;
	private boolean in_user_id;
	private boolean in_user_name;
	private UserInfo info = new UserInfo();
	
	public GetUsersArroundHandler() {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("friend".equals(localName)){
			info = new UserInfo();
		} else if("user_id".equals(localName) || "id".equals(localName)
				|| "to_user_id".equals(localName)) {
			// user_id, id and to_user_id share one flag; endElement decides which field receives
			// the text.
			in_user_id = true;
		} else if("user_name".equals(localName) || "name".equals(localName)) {
			in_user_name = true;
		} else if("image_url".equals(localName)) {
			in_image_url = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("friend".equals(localName)){
			list.add(info);
		} else if("id".equals(localName)) {
			info.relationId = buffer.toString().trim();
		} else if("to_user_id".equals(localName)) {
			info.userid = buffer.toString().trim();
		} else if("name".equals(localName)) {
			info.username = buffer.toString().trim();
		} else if("image_url".equals(localName)) {
			info.image = buffer.toString().trim();
		}
		// Every closing tag lowers all flags, so whitespace between elements is not collected.
		in_user_id = false;
		in_user_name = false;
		in_image_url = false;
		clearBuffer();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(in_user_id || in_user_name || in_image_url) {
			super.characters(ch, start, length);
		}
	}
}
