/*
 * Turns an XML list of favorite points of interest into FavoritePoiInfo objects and collects them
 * in the list inherited from AbsListHandler. Each poi start tag creates a fresh info, and
 * character data accumulates in sb. Each end tag copies the trimmed text into the matching field
 * of the current info, and the closing poi tag appends that info. Clearing sb after every end tag
 * keeps one element's text out of the next field.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.FavoritePoiInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFavoritePoiListParser extends AbsListHandler<FavoritePoiInfo>
{
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		// A poi start replaces info, so the fields of later children land on a new object instead
		// of overwriting the one already appended.
		if("poi".equals(localName)){
			info = new FavoritePoiInfo();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than assigned.
		sb.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		super.endElement(uri, localName, qName);
		if("poi".equals(localName))
		{
			list.add(info);
		}else if("id".equals(localName)){
			info.id = sb.toString().trim();
		}else if("addr".equals(localName)){
			info.addr = sb.toString().trim();
		}else if("distance".equals(localName)){
			info.distance = sb.toString().trim();
		}else if("goods_num".equals(localName)){
			info.goods_num = sb.toString().trim();
		}else if("is_authen".equals(localName)){
			info.is_authen = sb.toString().trim();
		}else if("kpi_level_spec".equals(localName)){
			info.kpi_level_spec = sb.toString().trim();
		}else if("my_poi_1st_cate_name".equals(localName)){
			info.my_poi_1st_cate_name = sb.toString().trim();
		}else if("my_poi_2nd_cate_name".equals(localName)){
			info.my_poi_2nd_cate_name = sb.toString().trim();
		}else if("name".equals(localName)){
			info.name = sb.toString().trim();
		}else if("poi_lat".equals(localName)){
			info.poi_lat = sb.toString().trim();
		}else if("poi_lon".equals(localName)){
			info.poi_lon = sb.toString().trim();
		}else if("promotion_num".equals(localName)){
			info.promotion_num = sb.toString().trim();
		}
		// Reset on every end tag, including the closing poi, so sb only holds text seen since the
		// previous end tag; whitespace before a child's own text is removed by trim().
		sb.setLength(0);
	}
}
