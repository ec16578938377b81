/*
 * Fills one GoodInfo with a good's details, its point of interest and its latest remark.
 * in_lasted_remark is true between lasted_remark's start and end tags. While it is set, end tags
 * send text into info.remark and its user; otherwise they send it into info and info.poi. Tag
 * names such as id, image_url and info occur in both parts, so this flag alone decides which
 * object they fill.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.GoodInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetGoodsDetailHandler extends AbsTaskHandler
{
	public GoodInfo info = new GoodInfo();
	
	private boolean in_lasted_remark = false;
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Every chunk of text reaches the buffer, including whitespace between tags, which trim()
		// removes when a field is read.
		super.characters(ch, start, length);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if("lasted_remark".equals(localName)){
			in_lasted_remark = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if(in_lasted_remark)
		{
			// User tags and remark tags are tested in two separate chains; their names do not
			// overlap, so at most one assignment runs per end tag.
			if("user_id".equals(localName)){
				info.remark.user.userid = buffer.toString().trim();
			}else if("user_name".equals(localName)){
				info.remark.user.username = buffer.toString().trim();
			}else if("user_image_url".equals(localName)){
				info.remark.user.image = buffer.toString().trim();
			}
			
			if("created_at".equals(localName)){
				info.remark.createdAt = buffer.toString().trim();
			}else if("image_url".equals(localName)){
				info.remark.img = buffer.toString().trim();
			}else if("info".equals(localName)){
				info.remark.info = buffer.toString().trim();
			}else if("id".equals(localName)){
				info.remark.id = buffer.toString().trim();
			}else if("reply_counts".equals(localName)){
				info.remark.replyNum = getBuffer();
			}
		}else{
			if("image_url".equals(localName)){
				info.img = buffer.toString().trim();
			}else if("info".equals(localName)){
				info.info = buffer.toString().trim();
			}else if("id".equals(localName)){
				info.id = buffer.toString().trim();
			}else if("name".equals(localName)){
				info.name = buffer.toString().trim();
			}else if("info".equals(localName)){
				info.info = getBuffer();
			}else if("price".equals(localName)){
				info.price = buffer.toString().trim();
			}else if("lasted_edit_time".equals(localName)){
				info.lastEditTime = buffer.toString().trim();
			}else if("poi_id".equals(localName)){
				info.poi.id = buffer.toString().trim();
			}else if("poi_lon".equals(localName)){
				info.poi.poi_lon = buffer.toString().trim();
			}else if("poi_lat".equals(localName)){
				info.poi.poi_lat = buffer.toString().trim();
			}else if("poi_name".equals(localName)){
				info.poi.name = buffer.toString().trim();
			}else if("poi_addr".equals(localName)){
				info.poi.addr = buffer.toString().trim();
			}else if("distance".equals(localName)){
				info.poi.distance = buffer.toString().trim();
			}else if("remark_num".equals(localName)){
				info.remarkCount = getBuffer();
			}else if("unit".equals(localName)){
				info.unit = getBuffer();
			}
		}
		
		// The flag is cleared only after the branches above, so the lasted_remark end tag itself
		// is handled as inside the remark, where it matches no field.
		if("lasted_remark".equals(localName)){
			in_lasted_remark = false;
		}
		// Clearing after every end tag ensures each field receives only the text gathered since
		// the previous end tag.
		clearBuffer();
	}
}
