/*
 * Collects user elements from a SAX stream into the public list, one UserInfo per user element
 * carrying its name, id and friend flag. Three flags mark whether the parser is inside user_name,
 * user_id or is_friend, and only then is character data passed to AbsTaskHandler. Each end tag
 * reads that text through getBuffer into the current user, and clearBuffer runs after every end
 * tag.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.UserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FindUsersHandler extends AbsTaskHandler {
	
	/**
	 * Replaced at every user start tag so each list entry is a distinct object.
	 */
	private UserInfo user = new UserInfo();
	
	public ArrayList<UserInfo> list = new ArrayList<UserInfo>(); 
	
	private boolean in_user_id = false;
	private boolean in_user_name =  false;
	private boolean in_is_friend = false;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("user_name".equals(localName)){
			this.in_user_name = true;
		}else if("user_id".equals(localName)){
			this.in_user_id = true;
		}else if("is_friend".equals(localName)){
			this.in_is_friend = true;
		}else if("user".equals(localName)){
			this.user = new UserInfo();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if("user_name".equals(localName)){
			this.user.username = this.getBuffer();
			this.in_user_name = false;
		}else if("user_id".equals(localName)){
			this.user.userid = this.getBuffer();
			this.in_user_id = false;
		}else if("is_friend".equals(localName)){
			String str = this.getBuffer();
			// Only the text "1" gives true; "0", an empty value or anything else gives false.
			this.user.isFriend = str.equalsIgnoreCase("1");
			this.in_is_friend = false;
		}else if(
					"user".equals(localName)){
			// The user is added at its end tag, after its child tags have filled it.
			list.add(this.user);
		}
		
		this.clearBuffer();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(in_user_id || in_user_name || in_is_friend){
			super.characters(ch, start, length);
		}
	}
	
}
