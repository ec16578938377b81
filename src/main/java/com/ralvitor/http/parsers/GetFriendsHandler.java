/*
 * Collects friend records from XML into list as UserInfo objects, one per friend element. Text
 * gathers in the buffer inherited from AbsTaskHandler. Each end tag stores that text in a field of
 * the current info, and the buffer is then cleared.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.UserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFriendsHandler extends AbsTaskHandler
{
	public ArrayList<UserInfo> list = new ArrayList<UserInfo>();
	/**
	 * Starts non-null, so end tags that arrive before any friend element write into a spare object
	 * instead of failing.
	 */
	private UserInfo info = new UserInfo();
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if("friend".equals(localName)){
			info = new UserInfo();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if("friend".equals(localName)){
			list.add(info);
		}else if("id".equals(localName)){
			info.relationId = buffer.toString().trim();
		}else if("to_user_id".equals(localName)){
			info.userid = buffer.toString().trim();
		}else if("name".equals(localName)){
			info.username = buffer.toString().trim();
		}else if("image_url".equals(localName)){
			info.image = buffer.toString().trim();
		}else if("is_friend".equals(localName)){
			String value = getBuffer();
			// isFriend becomes true only when the buffered text is exactly "1"; "0", empty text or
			// anything else gives false.
			info.isFriend = value.equals("1");
		}
		clearBuffer();
	}
}
