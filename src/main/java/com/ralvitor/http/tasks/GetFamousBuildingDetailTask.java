/*
 * Requests one famous building's detail by poi id and parses it with PoiDetailParser, swapping in
 * a FamousBuildingDetail as the result object.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.FamousBuildingDetail;
import com.ralvitor.http.info.FamousStoreDetail;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.PoiDetailParser;

import org.xml.sax.SAXException;

public class GetFamousBuildingDetailTask implements IHttpTask<String> {

	private String id;
	
	@Override
	public String getLabel() {
		return "get_famous_building_detail_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	@Override
	public String getSubUrl() {
		return "<i n='get_famous_building_detail' v='3.0'><poi_id>" + id + "</poi_id></i>";
	}
	
	@Override
	public void setParams(String params) {
		this.id = params;
	}



	private class MyParser extends PoiDetailParser {
		
		private MyParser() {
			super();
			// Replaces the result object set by the parent constructor, so the parent's handling
			// fills this object, which both FamousStoreDetail casts below then read.
			info = new FamousBuildingDetail();
		}

		@Override
		public FamousStoreDetail getParseredData() {
			return (FamousStoreDetail) info;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// child_num is stored here and not passed to the parent; the buffer is then cleared so
			// the next element starts empty.
			if("child_num".equals(localName)){
				((FamousStoreDetail)info).child_num = sb.toString().trim();
			}else{
				super.endElement(uri, localName, qName);
			}
			sb.setLength(0);
		}
		
	}

}
