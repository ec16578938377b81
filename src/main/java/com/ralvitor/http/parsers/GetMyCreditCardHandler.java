/*
 * Reads a list of cards into CreditCardInfo objects. Each card start tag creates one object, id,
 * name and is_selected fill it, and the card end tag appends it to list.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.CreditCardInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetMyCreditCardHandler extends AbsTaskHandler
{
	public ArrayList<CreditCardInfo> list = new ArrayList<CreditCardInfo>();
	
	/**
	 * Non-null from the start, so tags that appear before the first card write to a spare object.
	 */
	private CreditCardInfo info = new CreditCardInfo();
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if("card".equals(localName)){
			info = new CreditCardInfo();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if("card".equals(localName)){
			list.add(info);
		}else if("id".equals(localName)){
			info.id = getBuffer();
		}else if("name".equals(localName)){
			info.name = getBuffer();
		}else if("is_selected".equals(localName)){
			// isChecked is true only when the text is exactly "1".
			info.isChecked = getBuffer().equals("1");
		}
		super.endElement(uri, localName, qName);
	}
}
