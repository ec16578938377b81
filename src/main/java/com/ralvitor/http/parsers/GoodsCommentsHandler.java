/*
 * Turns a goods-comment XML list into RemarkInfo objects in the public list field. Each remark
 * start tag opens a new record, closing field tags fill it or its embedded user, and the remark
 * closing tag appends it.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.RemarkInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GoodsCommentsHandler extends AbsTaskHandler {
	private RemarkInfo remarkInfo = new RemarkInfo();
	public ArrayList<RemarkInfo> list = new ArrayList<RemarkInfo>();

	public GoodsCommentsHandler() {
		super();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("remark".equals(localName)) {
			remarkInfo = new RemarkInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("remark".equals(localName)) {
			list.add(remarkInfo);
		} else if ("id".equals(localName)) {
			remarkInfo.id = getBuffer();
		} else if ("info".equals(localName)) {
			remarkInfo.info = getBuffer();
		} else if ("image_url".equals(localName)) {
			remarkInfo.img = getBuffer();
		} else if ("created_at".equals(localName)) {
			remarkInfo.createdAt = getBuffer();
		} else if ("reply_counts".equals(localName)) {
			remarkInfo.replyNum = getBuffer();
		}
		// This is a separate if rather than an else branch; the user tags never match the names
		// tested above, so at most one assignment runs per tag.
		if ("user_id".equals(localName)) {
			remarkInfo.user.userid = buffer.toString().trim();
		} else if ("user_name".equals(localName)) {
			remarkInfo.user.username = buffer.toString().trim();
		} else if ("user_image_url".equals(localName)) {
			remarkInfo.user.image = getBuffer();
		}
		// The base endElement runs last, after the fields above have read the collected text.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

}
