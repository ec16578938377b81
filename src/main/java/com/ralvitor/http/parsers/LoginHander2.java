/*
 * Reads a login response in a layout where the result flag is flg and the user fields are id, name
 * and img. Flags raised on start tags let characters buffer text only inside those elements. Each
 * end tag stores the trimmed text, clears its flag and empties the buffer, and the results stay in
 * the public fields.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.SynInfo;
import com.ralvitor.http.info.UserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginHander2 extends AbsTaskHandler {
	private boolean in_flg = false;
	private boolean in_desc = false;
	private boolean in_user = false;
	private boolean in_id = false;
	private boolean in_name = false;
	private boolean in_img = false;
	private boolean in_gender = false;
	private boolean in_synl = false;
	private boolean in_syn = false;
	private StringBuffer buffer = new StringBuffer();
	private SynInfo syn = new SynInfo();

	public UserInfo user = new UserInfo();
	public ArrayList<SynInfo> synList = new ArrayList<SynInfo>();
	public String flg = "";
	/**
	 * Default to empty strings if the response carries no flg or desc element.
	 */
	public String desc = "";

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("flg".equals(localName)) {
			in_flg = true;
		} else if ("desc".equals(localName)) {
			in_desc = true;
		} else if ("user".equals(localName)) {
			user = new UserInfo();
			in_user = true;
		} else if ("id".equals(localName)) {
			in_id = true;
		} else if ("name".equals(localName)) {
			in_name = true;
		} else if ("img".equals(localName)) {
			in_img = true;
		} else if ("gender".equals(localName)) {
			in_gender = true;
		} else if ("synl".equals(localName)) {
			in_synl = true;
		} else if ("syn".equals(localName)) {
			// Unlike LoginHander, sns_name is not read, so syn.sns keeps the value a new SynInfo
			// starts with.
			syn = new SynInfo();
			syn.id = attributes.getValue("syni");
			syn.title = attributes.getValue("synt");
			syn.syn0mg = attributes.getValue("syn0mg");
			syn.syn1mg = attributes.getValue("syn1mg");
			syn.state = attributes.getValue("syns");
			in_syn = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("flg".equals(localName)) {
			flg = buffer.toString().trim();
			in_flg = false;
		} else if ("desc".equals(localName)) {
			desc = buffer.toString().trim();
			in_desc = false;
		} else if ("user".equals(localName)) {
			in_user = false;
		} else if ("id".equals(localName)) {
			user.userid = buffer.toString().trim();
			in_id = false;
		} else if ("name".equals(localName)) {
			user.username = buffer.toString().trim();
			in_name = false;
		} else if ("img".equals(localName)) {
			user.image = buffer.toString().trim();
			in_img = false;
		} else if ("gender".equals(localName)) {
			user.gender = buffer.toString().trim();
			in_gender = false;
		} else if ("synl".equals(localName)) {
			in_synl = false;
		} else if ("syn".equals(localName)) {
			// The text of the syn element becomes its icon before the entry joins synList.
			syn.icon = buffer.toString().trim();
			synList.add(syn);
			in_syn = false;
		}
		// Emptied after every closing tag so each field gets only its own text.
		buffer.delete(0, buffer.length());
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (in_flg || in_desc || in_id || in_name || in_img
				|| in_gender || in_syn) {
			buffer.append(ch, start, length);
		}
	}
}
