/*
 * Parses check-in detail XML into one CheckinDetail: leaf elements outside check_ins fill
 * detail.checkinInfo, while each check_in inside it becomes a CheckinRelayInfo appended to
 * detail.list. Character data accumulates in sb and is read, trimmed, at each end tag, after which
 * sb is cleared, so a leaf value is just its own text. The in_checkins flag, set at the check_ins
 * start tag and cleared at its end tag, decides which target an end tag writes to, so the same tag
 * names such as id or info go to different objects.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.CheckinDetail;
import com.ralvitor.http.info.CheckinRelayInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CheckinDetailParser  extends AbsHandler<CheckinDetail>{
	
	private CheckinDetail detail = new CheckinDetail();
	
	/**
	 * True between the check_ins start and end tags; it routes leaf values to the current reply
	 * instead of the main check-in.
	 */
	private boolean  in_checkins ;
	private CheckinRelayInfo info ;
	private StringBuilder sb = new StringBuilder();
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		this.sb.append(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if("check_ins".equals(localName)){
			in_checkins = true;
			// detail.list is replaced with a fresh list every time a check_ins element starts.
			detail.list = new BaseListInfo<CheckinRelayInfo>();
			return;
		}
		
		// A check_in seen outside check_ins creates no object; its leaf fields then go to
		// detail.checkinInfo.
		if("check_in".equals(localName) && in_checkins){
			info = new CheckinRelayInfo();
			return;
		}
	}
	
	@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
				super.endElement(uri, localName, qName);
				if(in_checkins){
					if("check_in".equals(localName)){
						// The reply is added when its element closes, after its leaf fields have
						// been set on it.
						detail.list.add(info);
					}
					
					if("id".equals(localName)){
						info.id = this.sb.toString().trim();
					}
					if("user_id".equals(localName)){
						info.user_id = this.sb.toString().trim();
					}
					if("user_name".equals(localName)){
						info.user_name = this.sb.toString().trim();
					}
					if("info".equals(localName)){
						info.info = this.sb.toString().trim();
					}
					if("created_at".equals(localName)){
						info.created_at = this.sb.toString().trim();
					}
					// Closing check_ins switches routing back to detail.checkinInfo for any tags
					// that follow.
					if ("check_ins".equals(localName)){
						in_checkins = false;
					}
				}else{
					if("id".equals(localName)){
						detail.checkinInfo.id = this.sb.toString().trim();
					}
					if("user_id".equals(localName)){
						detail.checkinInfo.user_id = this.sb.toString().trim();
					}
					if("user_name".equals(localName)){
						detail.checkinInfo.user_name = this.sb.toString().trim();
					}
					if("user_image_url".equals(localName)){
						detail.checkinInfo.user_image_url = this.sb.toString().trim();
					}
					
					if("poi_id".equals(localName)){
						detail.checkinInfo.poi_id = this.sb.toString().trim();
					}
					if("poi_lon".equals(localName)){
						detail.checkinInfo.poi_lon = this.sb.toString().trim();
					}
					if("poi_lat".equals(localName)){
						detail.checkinInfo.poi_lat = this.sb.toString().trim();
					}
					if("poi_name".equals(localName)){
						detail.checkinInfo.poi_name = this.sb.toString().trim();
					}
					if("image_url".equals(localName)){
						detail.checkinInfo.image_url = this.sb.toString().trim();
					}
					if("info".equals(localName)){
						detail.checkinInfo.info = this.sb.toString().trim();
					}
					if("created_at".equals(localName)){
						detail.checkinInfo.created_at = this.sb.toString().trim();
					}
				}
				
			// Reset after every end tag so the next value starts fresh; whitespace collected
			// between tags is then dropped by the trim calls.
			this.sb.setLength(0);
		}

	
	@Override
	public CheckinDetail getParseredData() {
		return this.detail;
	}
	
}
