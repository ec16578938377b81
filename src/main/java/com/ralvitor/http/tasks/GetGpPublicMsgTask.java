/*
 * Fetches a page of fresh-news posts for a place and parses them into GpMsgInfo entries. setParams
 * stores the param, and getSubUrl reads its paging and place id. GetGpMsgHandler appends one entry
 * per fresh_news element to list. The fields are protected, so GetGpMyMsgTask can reuse the
 * handler and params and change only the label and the request.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.params.GetGpMsgParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetGpPublicMsgTask implements IHttpTask<GetGpMsgParam>{
	
	/**
	 * Null until setParams runs, and getSubUrl dereferences it, so setParams must be called first.
	 */
	protected GetGpMsgParam param;
	protected GetGpMsgHandler handler = new GetGpMsgHandler();

	@Override
	public String getLabel() {
		return "get_client_fresh_newses_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_client_fresh_newses' v='3.0' start='"+ param.page.start +"' num='"+ param.page.pageSize +"'>"
					+"<poi_id>"+ param.poiId +"</poi_id></i>";
	}

	@Override
	public void setParams(GetGpMsgParam params) {
		this.param = params;
	}
	
	
	
	/**
	 * Three independent if chains run on each end tag. Place fields go into poi, post fields into
	 * info, and user fields into info.user.
	 */
	public static class GetGpMsgHandler extends AbsTaskHandler{
		public ArrayList<GpMsgInfo> list = new ArrayList<GpMsgInfo>();
		private GpMsgInfo info = new GpMsgInfo();
		/**
		 * Filled from the poi_* tags, distance and image_url. It is not replaced per post, so
		 * later posts overwrite the earlier values.
		 */
		private PoiInfo poi = new PoiInfo();
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// A new entry for each post keeps list items distinct.
			if ("fresh_news".equals(localName)){
				info = new GpMsgInfo();
			}
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Appended at its closing tag, once its child tags have been read.
			if ("fresh_news".equals(localName)){
				list.add(info);
			}
			if ("poi_id".equals(localName)){
				poi.id = buffer.toString().trim();
			}
			else if ("poi_lon".equals(localName)){
				poi.poi_lon = buffer.toString().trim();
			}
			else if ("poi_lat".equals(localName)){
				poi.poi_lat = buffer.toString().trim();
			}
			else if ("poi_name".equals(localName)){
				poi.name = buffer.toString().trim();
			}
			else if ("poi_addr".equals(localName)){
				poi.addr = buffer.toString().trim();
			}
			else if ("distance".equals(localName)){
				poi.distance = buffer.toString().trim();
			}
			else if ("image_url".equals(localName)){
				// An image_url end tag also sets info.img below, because the two chains are
				// checked separately.
				poi.image_url = getBuffer();
			}
			
			if ("id".equals(localName)){
				info.id = getBuffer();
			}
			else if ("info".equals(localName)){
				info.info = getBuffer();
			}
			else if ("image_url".equals(localName)){
				info.img = getBuffer();
			}
			else if ("created_at".equals(localName)){
				info.createdAt = getBuffer();
			}
			else if ("reply_counts".equals(localName)){
				info.replyNum = getBuffer();
			}
			
			// User tags write into the nested user of the post currently being filled.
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
}
