/*
 * Lists the users of a place in pages. setParams stores the param, and getSubUrl writes its
 * paging, place id and includeMe value. GpUsersHandler builds one GpUserInfo per user element and
 * adds it to list.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.GpUserInfo;
import com.ralvitor.http.params.GetGpUsersParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetGpUsersTask implements IHttpTask<GetGpUsersParam> {
	/**
	 * Null until setParams runs. getSubUrl reads page, poiId and includeMe from it.
	 */
	private GetGpUsersParam param;
	private GpUsersHandler handler = new GpUsersHandler();

	@Override
	public String getLabel() {
		return "get_client_users_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_client_users' v='3.0' start='" + param.page.start
				+ "' num='" + param.page.pageSize + "'>"
				+ "<poi_id>" + param.poiId + "</poi_id>"
				+ "<include_me>" + param.includeMe + "</include_me></i>";
	}

	@Override
	public void setParams(GetGpUsersParam params) {
		this.param = params;
	}

	public static class GpUsersHandler extends AbsTaskHandler {
		/**
		 * Entry being filled, replaced at each user start tag.
		 */
		private GpUserInfo info = new GpUserInfo();
		public ArrayList<GpUserInfo> list = new ArrayList<GpUserInfo>();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("user".equals(localName)) {
				info = new GpUserInfo();
			}
			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// This is a single else-if chain, so the user closing tag only appends the entry. Its
			// fields come from child tags that closed before it.
			if ("user".equals(localName)) {
				list.add(info);
			} else if ("id".equals(localName)) {
				info.userid = buffer.toString().trim();
			} else if ("name".equals(localName)) {
				info.username = buffer.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.image = buffer.toString().trim();
			} else if ("is_friend".equals(localName)) {
				// The flag is true only for the text 1; any other text, such as 0, gives false.
				info.isFriend = getBuffer().equals("1");
			} else if ("is_biz_admin".equals(localName)) {
				// Written as "1".equals so that a null value gives false rather than a call on
				// null.
				info.isAdmin = "1".equals(getBuffer());
			} else if ("gender".equals(localName)) {
				info.gender = getBuffer();
			}
			super.endElement(uri, localName, qName);
		}
	}

}
