/*
 * Fetches a page of letters for a place and parses them with a SAX handler. getSubUrl builds the
 * request from the param set by setParams. The handler fills one GpLetterInfo per message element
 * and appends it to list, keeping the sender's details in a nested UserInfo. GetGpLetterDetailTask
 * reuses the same handler class.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.GetMyGpLetterParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetGpLetterTask implements IHttpTask<GetMyGpLetterParam>{
	
	private GetMyGpLetterParam param;
	private GetGpLetterHandler handler = new GetGpLetterHandler();
	
	public static class GetGpLetterHandler extends AbsTaskHandler{
		public ArrayList<GpLetterInfo> list = new ArrayList<GpLetterInfo>();
		/**
		 * Record being filled. Each message start tag replaces it, so child values read before the
		 * first message land on this initial object.
		 */
		private GpLetterInfo info = new GpLetterInfo();
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// A fresh object for each message keeps appended entries from sharing fields.
			if ("message".equals(localName)){
				info = new GpLetterInfo();
			}
			super.startElement(uri, localName, qName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Appended at the closing tag, after its child tags have filled it in.
			if ("message".equals(localName)){
				list.add(info);
			}
			if ("id".equals(localName)){
				info.id = getBuffer();
			}
			else if ("info".equals(localName)){
				info.info = getBuffer();
			}
			else if ("reply_counts".equals(localName)){
				info.repNum = getBuffer();
			}
			else if ("created_at".equals(localName)){
				info.created_at = getBuffer();
			}
			
			// A separate chain: user tags fill the nested UserInfo of the current record.
			if ("user_id".equals(localName)){
				info.user.userid = buffer.toString().trim();
			}
			else if ("user_name".equals(localName)){
				info.user.username =buffer.toString().trim();
			}
			else if ("user_image_url".equals(localName)){
				info.user.image = getBuffer();
			}
			super.endElement(uri, localName, qName);
		}
	}

	@Override
	public String getLabel() {
		return "get_my_client_msgs_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		// param is null until setParams runs, and reading it here would then throw, so setParams
		// must come first.
		return "<i n='get_my_client_msgs' v='3.0' start='"+ param.page.start +"' num='" + param.page.pageSize +"'>"
				+ "<poi_id>"+ param.poiId +"</poi_id> </i>";
	}

	@Override
	public void setParams(GetMyGpLetterParam params) {
		this.param = params;
	}

	/**
	 * One letter. repNum starts at "0", so an entry with no reply_counts element still reads as
	 * zero.
	 */
	public static class GpLetterInfo{
		public String id = "";
		public String repNum = "0";
		public String info = "";
		public String created_at;
		public UserInfo user = new UserInfo();
	}
}
