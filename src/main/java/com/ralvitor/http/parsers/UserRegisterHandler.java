/*
 * Reads a registration reply: desc and the user fields come from leaf text, and each syn element
 * becomes a SynInfo added to synList. Character handling is left to the inherited characters
 * method, and clearBuffer runs after every end tag.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.SynInfo;
import com.ralvitor.http.info.UserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserRegisterHandler extends AbsTaskHandler {

	private SynInfo syn = new SynInfo();
	public UserInfo user = new UserInfo();
	public ArrayList<SynInfo> synList = new ArrayList<SynInfo>();
	public String desc = "";

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("syn".equals(localName)) {
			syn = new SynInfo();
			// SAX Attributes.getValue returns null for an absent attribute, so any missing one
			// leaves its field null.
			syn.id = attributes.getValue("syni");
			syn.title = attributes.getValue("synt");
			syn.syn0mg = attributes.getValue("syn0mg");
			syn.syn1mg = attributes.getValue("syn1mg");
			syn.state = attributes.getValue("syns");
			syn.sns = attributes.getValue("sns_name");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("desc".equals(localName)) {
			desc = buffer.toString().trim();
		} else if ("user_id".equals(localName)) {
			user.userid = buffer.toString().trim();
		} else if ("user_name".equals(localName)) {
			user.username = buffer.toString().trim();
		} else if ("image".equals(localName)) {
			user.image = buffer.toString().trim();
		} else if ("gender".equals(localName)) {
			user.gender = buffer.toString().trim();
		} else if ("synl".equals(localName)) {
			// does nothing
		} else if ("syn".equals(localName)) {
			// The syn element's own text becomes icon, read at its end tag after the attributes
			// taken at its start.
			syn.icon = buffer.toString().trim();
			synList.add(syn);
		}
		clearBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}
}
