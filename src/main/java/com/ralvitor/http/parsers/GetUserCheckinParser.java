/*
 * Builds a UserCheckinsInfo from a user's check-in XML. User-level fields go straight onto the
 * result, and the check_ins element attaches a fresh list. Each check_in element opens a
 * CheckinInfo that collects its own fields until its closing tag appends it. The in_checkin flag
 * decides which object a closing tag writes to, sb holds the current element's text, and
 * getParseredData returns the result built so far.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.UserCheckinsInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetUserCheckinParser extends AbsHandler<UserCheckinsInfo> {

	private UserCheckinsInfo uci;
	/**
	 * True between a check_in start and end tag, so fields such as id or poi_name go to the
	 * check-in rather than to the user.
	 */
	private boolean in_checkin;
	private CheckinInfo info;
	private BaseListInfo<CheckinInfo> list;
	private StringBuilder sb;

	public GetUserCheckinParser() {
		sb = new StringBuilder();
		uci = new UserCheckinsInfo();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is kept in this parser's own builder as well as being passed to the base class.
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("check_in".equals(localName)) {
			in_checkin = true;
			info = new CheckinInfo();
		} else if ("check_ins".equals(localName)) {
			list = new BaseListInfo<CheckinInfo>();
			list.list = new ArrayList<CheckinInfo>();
			// The result shares this list object, so check-ins added later appear in uci without
			// another assignment.
			uci.check_ins = list;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (in_checkin) {
			if ("check_in".equals(localName)) {
				in_checkin = false;
				list.add(info);
			} else if ("id".equals(localName)) {
				info.id = sb.toString().trim();
			} else if ("poi_id".equals(localName)) {
				info.poi_id = sb.toString().trim();
			} else if ("poi_lon".equals(localName)) {
				info.poi_lon = sb.toString().trim();
			} else if ("poi_lat".equals(localName)) {
				info.poi_lat = sb.toString().trim();
			} else if ("poi_name".equals(localName)) {
				info.poi_name = sb.toString().trim();
			} else if ("info".equals(localName)) {
				info.info = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.image_url = sb.toString().trim();
			} else if ("created_at".equals(localName)) {
				info.created_at = sb.toString().trim();
			} else if ("reply_counts".equals(localName)) {
				info.reply_counts = sb.toString().trim();
			} else if ("poi_addr".equals(localName)) {
				info.poi_addr = sb.toString().trim();
			}
		} else if ("sys_datetime".equals(localName)) {
			uci.sys_datetime = sb.toString().trim();
		} else if ("user_image_url".equals(localName)) {
			uci.image_url = sb.toString().trim();
		} else if ("user_id".equals(localName)) {
			uci.user_id = sb.toString().trim();
		} else if ("user_name".equals(localName)) {
			uci.user_name = sb.toString().trim();
		}
		// Cleared after every closing tag, so each field sees only the text collected since the
		// previous closing tag.
		sb.setLength(0);
	}

	@Override
	public UserCheckinsInfo getParseredData() {
		return uci;
	}
}
