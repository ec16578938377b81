/*
 * SAX handler that builds a list of AroundUser objects from around_user elements. Each around_user
 * start tag creates a fresh object. Inside it, a field start tag raises its flag, so characters
 * collects the text into buf. The matching end tag stores the trimmed text through the field's
 * setter and clears the buffer. Closing around_user appends the object to the list that
 * getParsedData returns once parsing ends.
 */
package com.ralvitor.map;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析周围用户
 * 
 * 
 */
public class AroundUserHandler extends DefaultHandler {
	/* 是否到了around_user节点 */
	private boolean in_around_user = false;
	/* 是否到了user_id节点 */
	private boolean in_user_id = false;
	/* 是否到了user_name节点 */
	private boolean in_user_name = false;
	/* 是否到了gender节点 */
	private boolean in_gender = false;
	/* 是否到了image节点 */
	private boolean in_image = false;
	/* 是否到了lat节点 */
	private boolean in_lat = false;
	/* 是否到了lon节点 */
	private boolean in_lon = false;

	/**
	 * The list is replaced in startDocument, so each parse starts empty; getParsedData returns
	 * this list itself, not a copy.
	 */
	private List<AroundUser> aroundUserList = new ArrayList<AroundUser>();
	private AroundUser aroundUser = new AroundUser();
	/**
	 * A single buffer serves every field; it is cleared only at a field's end tag inside
	 * around_user.
	 */
	private StringBuffer buf = new StringBuffer();

	public List<AroundUser> getParsedData() {
		return aroundUserList;
	}

	@Override
	public void startDocument() throws SAXException {
		aroundUserList = new ArrayList<AroundUser>();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/**
	 * 遇到开始标记
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Matching is on localName, which SAX parsers may report as empty when namespace
		// processing is off; then no element would match.
		if (localName.equals("around_user")) {
			this.in_around_user = true;

			this.aroundUser = new AroundUser();
		} else if (localName.equals("user_id")) {
			// Field flags are raised only inside an around_user, so same-named elements elsewhere
			// are ignored.
			if (this.in_around_user) {
				this.in_user_id = true;
			}
		} else if (localName.equals("user_name")) {
			if (this.in_around_user) {
				this.in_user_name = true;
			}
		} else if (localName.equals("gender")) {
			if (this.in_around_user) {
				this.in_gender = true;
			}
		} else if (localName.equals("image")) {
			if (this.in_around_user) {
				this.in_image = true;
			}
		} else if (localName.equals("lat")) {
			if (this.in_around_user) {
				this.in_lat = true;
			}
		} else if (localName.equals("lon")) {
			if (this.in_around_user) {
				this.in_lon = true;
			}
		}
	}

	/**
	 * 遇到结束标记
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("around_user")) {
			this.in_around_user = false;
			// The object is added even if it had no fields, in which case it keeps its default
			// values.
			aroundUserList.add(aroundUser);
		} else if (localName.equals("user_id")) {
			if (this.in_around_user) {
				// Text may arrive in several characters chunks, hence the buffer; trim turns " 12
				// " into "12".
				aroundUser.setUser_id(buf.toString().trim());
				buf.setLength(0);
				this.in_user_id = false;
			}
		} else if (localName.equals("user_name")) {
			if (this.in_around_user) {
				aroundUser.setUser_name(buf.toString().trim());
				buf.setLength(0);
				this.in_user_name = false;
			}
		} else if (localName.equals("gender")) {
			if (this.in_around_user) {
				aroundUser.setGender(buf.toString().trim());
				buf.setLength(0);
				this.in_gender = false;
			}
		} else if (localName.equals("image")) {
			if (this.in_around_user) {
				aroundUser.setImage(buf.toString().trim());
				buf.setLength(0);
				this.in_image = false;
			}
		} else if (localName.equals("lat")) {
			if (this.in_around_user) {
				aroundUser.setLat(buf.toString().trim());
				buf.setLength(0);
				this.in_lat = false;
			}
		} else if (localName.equals("lon")) {
			if (this.in_around_user) {
				aroundUser.setLon(buf.toString().trim());
				buf.setLength(0);
				this.in_lon = false;
			}
		}

	}

	/**
	 * 遇到字段内
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		if (this.in_user_id || this.in_user_name || this.in_gender
				|| this.in_image || this.in_lat || this.in_lon) {
			// Text outside the six field elements is dropped because no flag is raised.
			buf.append(ch, start, length);
		}
	}
}
