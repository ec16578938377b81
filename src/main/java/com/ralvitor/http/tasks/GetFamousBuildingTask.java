/*
 * Requests one page of famous buildings and parses each building element into a BuildingInfo kept
 * in the handler's infoList. The page's start and pageSize go into the request. The handler is
 * created once per task and returned by every getParser call, so its list grows across parses run
 * by the same task.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.logic.fam.Page;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFamousBuildingTask implements IHttpTask<Page> {

	private Page page = new Page();
	
	@Override
	public String getLabel() {
		return "get_famous_buildings_v_3_0";
	}

	private FamousBuildingHandler handler = new FamousBuildingHandler();
	@Override
	public AbsHandler<?> getParser() {
		return handler;
	}

	@Override
	public String getSubUrl() {
		// For example, start 20 and pageSize 10 give start='20' num='10'.
		return "<i n='get_famous_buildings' v='3.0' start='" + page.start +"' num='" + page.pageSize + "'></i>";
	}
	
	@Override
	public void setParams(Page page) {
		this.page = page;
	}
	
	
	public static class FamousBuildingHandler extends AbsTaskHandler{
		
		
		public ArrayList<BuildingInfo> infoList = new ArrayList<GetFamousBuildingTask.BuildingInfo>();
		private BuildingInfo info = new BuildingInfo();
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Each building opening tag starts a new object, so one building's fields never carry
			// into the next entry in the list.
			if("building".equals(localName)){
				info = new BuildingInfo();
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if("poi_id".equals(localName)){
				info.poi_id = getBuffer();
			}else if("id".equals(localName)){
				info.id = getBuffer();
			}else if("name".equals(localName)){
				info.name = getBuffer();
			}else if("position".equals(localName)){
				info.position = getBuffer();
			}else if("image_url".equals(localName)){
				info.image_url = getBuffer();
			}else if("has_link".equals(localName)){
				info.has_link = getBuffer();
			}else if("start_date".equals(localName)){
				info.start_date = getBuffer();
			}else if("thru_date".equals(localName)){
				info.thru_date = getBuffer();
			}else if("building".equals(localName)){
				// The object is added when its building tag closes, after all its fields are set.
				infoList.add(info);
			}
			super.endElement(uri, localName, qName);
		}	
		
		
	}
	
	/**
	 * Fields start as empty strings, so an element missing from the response leaves "" rather than
	 * null.
	 */
	public static class BuildingInfo{
		public String id = "";
		public String poi_id = "";
		public String name = "";
		public String position = "";
		public String image_url = "";
		public String has_link = "";
		public String start_date = "";
		public String thru_date = "";
	}


}
