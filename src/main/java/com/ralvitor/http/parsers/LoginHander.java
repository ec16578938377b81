/*
 * Reads a login response into status and desc strings, one user block and a list of syn entries.
 * Start tags raise a flag for each element, and characters appends text only while a text-bearing
 * flag is up. Each end tag copies the trimmed text into the matching field, lowers the flag and
 * empties the buffer. Callers read the public fields once parsing ends.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.SynInfo;
import com.ralvitor.http.info.UserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginHander extends AbsTaskHandler {
	private boolean in_status = false;
	private boolean in_desc = false;
	private boolean in_user_id = false;
	private boolean in_user_name = false;
	private boolean in_image = false;
	private boolean in_user = false;
	private boolean in_gender = false;
	private boolean in_synl = false;
	private boolean in_syn = false;
	/**
	 * Declared here and used by all three callbacks; characters never calls the base class, so
	 * text goes only into this buffer.
	 */
	private StringBuffer buffer = new StringBuffer();
	private SynInfo syn = new SynInfo();

	public UserInfo user = new UserInfo();
	public ArrayList<SynInfo> synList = new ArrayList<SynInfo>();
	/**
	 * Stay empty strings when the response has no status or desc element.
	 */
	public String status = "";
	public String desc = "";

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("status".equals(localName)) {
			in_status = true;
		} else if ("desc".equals(localName)) {
			in_desc = true;
		} else if ("user".equals(localName)) {
			// Each user start tag replaces the object, so only the last user block in the response
			// is kept.
			user = new UserInfo();
			in_user = true;
		} else if ("user_id".equals(localName)) {
			in_user_id = true;
		} else if ("user_name".equals(localName)) {
			in_user_name = true;
		} else if ("image".equals(localName)) {
			in_image = true;
		} else if ("gender".equals(localName)) {
			in_gender = true;
		} else if ("synl".equals(localName)) {
			in_synl = true;
		} else if ("syn".equals(localName)) {
			syn = new SynInfo();
			// Attribute values are taken at the start tag; SAX getValue yields null for any
			// attribute the element lacks.
			syn.id = attributes.getValue("syni");
			syn.title = attributes.getValue("synt");
			syn.syn0mg = attributes.getValue("syn0mg");
			syn.syn1mg = attributes.getValue("syn1mg");
			syn.state = attributes.getValue("syns");
			syn.sns = attributes.getValue("sns_name");
			in_syn = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("status".equals(localName)) {
			status = buffer.toString().trim();
			in_status = false;
		} else if ("desc".equals(localName)) {
			desc = buffer.toString().trim();
			in_desc = false;
		} else if ("user".equals(localName)) {
			in_user = false;
		} else if ("user_id".equals(localName)) {
			user.userid = buffer.toString().trim();
			in_user_id = false;
		} else if ("user_name".equals(localName)) {
			user.username = buffer.toString().trim();
			in_user_name = false;
		} else if ("image".equals(localName)) {
			user.image = buffer.toString().trim();
			in_image = false;
		} else if ("gender".equals(localName)) {
			user.gender = buffer.toString().trim();
			in_gender = false;
		} else if ("synl".equals(localName)) {
			in_synl = false;
		} else if ("syn".equals(localName)) {
			// The syn element's own text becomes its icon, then the finished entry is appended.
			syn.icon = buffer.toString().trim();
			synList.add(syn);
			in_syn = false;
		}
		buffer.delete(0, buffer.length());
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// in_user and in_synl are left out, so whitespace directly inside those container elements
		// is not buffered.
		if (in_status || in_desc || in_user_id || in_user_name || in_image
				|| in_gender || in_syn) {
			buffer.append(ch, start, length);
		}
	}
}
