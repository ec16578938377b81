/*
 * Reads the flg and desc text of a friend-add response into public strings. Character data is kept
 * only while inside flg or desc, and the buffer is emptied after every end tag, so each field
 * holds just its element's trimmed text.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FriendAddHandler extends AbsTaskHandler {

	
	private boolean in_add_as_friends_v_2_1 = false;
	private boolean in_flg = false;
	private boolean in_desc = false;
	
	/**
	 * This private buffer hides the buffer field of AbsTaskHandler; characters here never calls
	 * super, so all text lands in this one.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	public String flg = "";
	public String desc = "";
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("add_as_friends_v_2_1".equals(localName)){
			this.in_add_as_friends_v_2_1 = true;
		}else if("flg".equals(localName)){
			this.in_flg = true;
		}else if("desc".equals(localName)){
			this.in_desc = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("add_as_friends_v_2_1".equals(localName)){
			this.in_add_as_friends_v_2_1 = false;
		}else if("flg".equals(localName)){
			this.flg = this.buffer.toString().trim();
			this.in_flg = false;
		}else if("desc".equals(localName)){
			this.desc = this.buffer.toString().trim();
			this.in_desc = false;
		}
		// Emptied at every end tag so desc never starts with text collected for flg.
		this.buffer.delete(0,this.buffer.length());
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(in_flg || in_desc){
			this.buffer.append(ch, start, length);
		}
	}
}
