/*
 * Reads three privacy scopes into privicyInfo. characters forwards text to the buffer only inside
 * mailbox_scope, footprint_scope or personal_info_scope, so all other text is ignored. Each of
 * those end tags turns the buffered text into a Scope with getScope before its flag is cleared.
 * The buffer is cleared after every end tag.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.MyPrivicyInfo;
import com.ralvitor.http.params.SetMyPrivicyParams.Scope;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetMyPrivicyHandler extends AbsTaskHandler
{
	public MyPrivicyInfo privicyInfo = new MyPrivicyInfo();
	
	private boolean in_mailbox_scope;
	private boolean in_footprint_scope;
	private boolean in_personal_info_scope;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if("mailbox_scope".equals(localName)){
			in_mailbox_scope = true;
		}else if("footprint_scope".equals(localName)){
			in_footprint_scope = true;
		}else if("personal_info_scope".equals(localName)){
			in_personal_info_scope = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if("mailbox_scope".equals(localName)){
			privicyInfo.mailBox = getScope();
			in_mailbox_scope = false;
		}else if("footprint_scope".equals(localName)){
			privicyInfo.footPrint = getScope();
			in_footprint_scope = false;
		}else if("personal_info_scope".equals(localName)){
			privicyInfo.personal = getScope();
			in_personal_info_scope = false;
		}
		clearBuffer();
	}

	/**
	 * Compares the trimmed buffer with each Scope constant's toString() in declaration order and
	 * returns the first match; text that matches no constant falls back to Scope.friend.
	 */
	private Scope getScope(){
		Scope[] scopes = Scope.values();
		for(Scope scope : scopes){
			if(scope.toString().equals(buffer.toString().trim())){
				return scope;
			}
		}
		return Scope.friend;
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// Without this filter, whitespace from surrounding tags would also build up, though trim()
		// and the per-tag clear would still remove it.
		if(in_mailbox_scope || in_footprint_scope || in_personal_info_scope){
			super.characters(ch, start, length);
		}
	}
	
	
}
