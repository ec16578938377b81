/*
 * Parses one remark and its replies. Fields outside any remark element fill the public remark.
 * Each remark element creates a new reply RemarkInfo that collects its own fields and is appended
 * to list at its end tag. in_remark picks the target, because both levels use the same tag names,
 * such as id, info and user_id.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.RemarkInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetGoodsRemarkRepliesHandler extends AbsTaskHandler
{
	public RemarkInfo remark = new RemarkInfo();
	private RemarkInfo reply = new RemarkInfo();
	public ArrayList<RemarkInfo> list = new ArrayList<RemarkInfo>();
	
	private boolean in_remark = false;
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if("remark".equals(localName)){
			in_remark = true;
			// A fresh reply for each remark element keeps earlier entries in list from being
			// overwritten.
			reply = new RemarkInfo();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// The flag is cleared before the in_remark test, so the closing remark tag goes to the
		// else branch and matches none of the top-level names.
		if("remark".equals(localName)){
			in_remark = false;
			list.add(reply);
		}
		
		if(in_remark)
		{
			if("id".equals(localName)){
				reply.id = getBuffer();
			}else if("info".equals(localName)){
				reply.info = getBuffer();
			}else if("image_url".equals(localName)){
				reply.img = getBuffer();
			}else if("created_at".equals(localName)){
				reply.createdAt = getBuffer();
			}else if("reply_counts".equals(localName)){
				reply.replyNum = getBuffer();
			}
			
			// User tags inside a remark element are written to reply.user because in_remark is
			// still true when they close.
			if("user_id".equals(localName)){
				reply.user.userid = buffer.toString().trim();
			}else if("user_name".equals(localName)){
				reply.user.username = buffer.toString().trim();
			}else if("user_image_url".equals(localName)){
				reply.user.image = getBuffer();
			}
		}else{
			if("id".equals(localName)){
				remark.id = getBuffer();
			}else if("info".equals(localName)){
				remark.info = getBuffer();
			}else if("image_url".equals(localName)){
				remark.img = getBuffer();
			}else if("created_at".equals(localName)){
				remark.createdAt = getBuffer();
			}else if("reply_counts".equals(localName)){
				remark.replyNum = getBuffer();
			}
			if("user_id".equals(localName)){
				remark.user.userid = buffer.toString().trim();
			}else if("user_name".equals(localName)){
				remark.user.username = buffer.toString().trim();
			}else if("user_image_url".equals(localName)){
				remark.user.image = getBuffer();
			}
		}
		
		// The superclass end handling runs after this element's text has been read.
		super.endElement(uri, localName, qName);
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
	}
}
