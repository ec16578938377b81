/*
 * Fetches a page of the user's clients, each with its place details. setParams takes a Page, and
 * getSubUrl writes its start and pageSize. GetMyGroupsHandler turns each client element into a
 * ClientInfo and adds it to list.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.logic.fam.Page;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetMyGroupsTask implements IHttpTask<Page> {
	/**
	 * Null until setParams runs. getSubUrl reads start and pageSize from it.
	 */
	private Page param;
	private GetMyGroupsHandler handler = new GetMyGroupsHandler();

	@Override
	public String getLabel() {
		return "get_my_clients_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_my_clients' v='3.0' start='" + param.start + "' num='"
				+ param.pageSize + "'></i>";
	}

	@Override
	public void setParams(Page params) {
		this.param = params;
	}

	/**
	 * One client. id starts empty, and the place fields stay null when their tags are absent.
	 */
	public static class ClientInfo {
		public String id = "";
		public String poi_id;
		public String poi_lon;
		public String poi_lat;
		public String poi_name;
		public String poi_addr;
		public String image_url;
	}

	public static class GetMyGroupsHandler extends AbsTaskHandler {
		private ClientInfo info = new ClientInfo();
		public ArrayList<ClientInfo> list = new ArrayList<GetMyGroupsTask.ClientInfo>();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// A new entry for each client keeps list items distinct.
			if ("client".equals(localName)) {
				info = new ClientInfo();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Appended at the closing tag, after its child tags have filled it. Because this is a
			// separate if, the chain below still runs for this tag but matches nothing.
			if ("client".equals(localName)) {
				list.add(info);
			}
			// Child tags that close before the first client write into the initial entry, which
			// the first client start tag then replaces.
			if ("id".equals(localName)) {
				info.id = getBuffer();
			} else if ("poi_id".equals(localName)) {
				info.poi_id = buffer.toString().trim();
			} else if ("poi_lon".equals(localName)) {
				info.poi_lon = buffer.toString().trim();
			} else if ("poi_lat".equals(localName)) {
				info.poi_lat = buffer.toString().trim();
			} else if ("poi_name".equals(localName)) {
				info.poi_name = buffer.toString().trim();
			} else if ("poi_addr".equals(localName)) {
				info.poi_addr = buffer.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.image_url = getBuffer();
			}
			super.endElement(uri, localName, qName);
		}

	}
}
