/*
 * Requests one product's detail by id and parses the response into a single ProductionInfo. On
 * each closing tag, the buffered text is trimmed and copied into the field matching the tag name,
 * then the buffer is cleared.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.ProductionInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFamousBuildingProductDetailTask implements IHttpTask<String[]> {

	private String[] parms;
	
	@Override
	public String getLabel() {
		return "get_production_detail_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyHandler();
	}

	@Override
	public String getSubUrl() {
		// Only the first element is used, so setParams must be given an array with at least one
		// element before this runs.
		return String.format("<i n='get_production_detail' v='3.0'><id>%s</id></i>",parms[0]);
	}

	@Override
	public void setParams(String[] t) {
		this.parms = t;
	}
	
	public static class MyHandler extends AbsHandler<ProductionInfo> {

		ProductionInfo p = new ProductionInfo();
		private StringBuilder sb = new StringBuilder();
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			sb.append(ch, start, length);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Tags are matched by name alone, whatever their nesting, so a later tag with the same
			// name overwrites the earlier value.
			if("id".equals(localName)){
				p.id = sb.toString().trim();
			}else if("name".equals(localName)){
				p.name = sb.toString().trim();
			}else if("price".equals(localName)){
				p.price =  sb.toString().trim();
			}else if("unit".equals(localName)){
				p.unit = sb.toString().trim();
			}else if("info".equals(localName)){
				p.info = sb.toString().trim();
			}else if("is_recommended".equals(localName)){
				p.is_recommended = sb.toString().trim();
			}else if("lasted_edit_time".equals(localName)){
				p.lasted_edit_time = sb.toString().trim();
			}else if("image_url".equals(localName)){
				p.image_url = sb.toString().trim();
			}
			// Cleared on every closing tag so each field gets only its own text.
			sb.setLength(0);
		}

		@Override
		public ProductionInfo getParseredData() {
			return p;
		}
		
	}

}
