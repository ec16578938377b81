/*
 * Builds one PoiDetailInfo from a SAX stream, using a shared text buffer that endElement reads and
 * then empties. Each of five section tags (promotion, goods, remark, check-in, view-more) gets a
 * fresh nested object and a flag on its start tag. While a flag is set, leaf end tags go into that
 * nested object, and the section's own end tag clears the flag. Outside any section, a leaf's end
 * tag is written by reflection to the public field of the same name. getParseredData returns this
 * same instance, so read it after parsing ends.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.PoiDetailInfo;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PoiDetailParser extends AbsHandler<PoiDetailInfo>{
	protected PoiDetailInfo info = new PoiDetailInfo();
	/**
	 * Collects character data since the last end tag; characters may be called several times for
	 * one text node, so the pieces are appended here and read whole in endElement.
	 */
	protected StringBuilder sb = new StringBuilder();
	private boolean in_lasted_promotion;
	private boolean in_lasted_goods;
	private boolean in_lasted_remark;
	private boolean in_lasted_check_in;
	private boolean in_viewmore;

	/**
	 * Returns the object the handler has been filling all along; before the document ends, its
	 * fields may be only partly set.
	 */
	public PoiDetailInfo getParseredData() {
		return info;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// A repeated section tag replaces the earlier nested object, so only the last occurrence
		// of each section is kept.
		if("lasted_promotion".equals(localName)){
			in_lasted_promotion = true;
			info.lasted_promotion = new PoiDetailInfo.LastedProm();
		}else if("lasted_goods".equals(localName)){
			in_lasted_goods = true;
			info.lasted_goods = new PoiDetailInfo.LastedGoods();
		}else if("lasted_remark".equals(localName)){
			in_lasted_remark = true;
			info.lasted_remark = new PoiDetailInfo.LastedRemark();
		}else if("lasted_check_in".equals(localName)){
			in_lasted_check_in = true;
			info.lasted_check_in = new PoiDetailInfo.LastedCheckin();
		}else if("view_more".equals(localName)){
			in_viewmore = true;
			info.viewMore = new PoiDetailInfo.ViewMore();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Flags are tested in this fixed order, so a shared leaf name such as id or image_url
		// lands in whichever section is open; if two flags were set at once, the earlier branch
		// here wins.
		if(in_lasted_check_in){
			if("info".equals(localName)){
				info.lasted_check_in.info = sb.toString().trim();
			}else if("image_url".equals(localName)){
				info.lasted_check_in.image_url = sb.toString().trim();
			}else if("lasted_check_in".equals(localName)){
				in_lasted_check_in = false;
			}else if("id".equals(localName)){
				info.lasted_check_in.id = sb.toString().trim();
			}else if("user_name".equals(localName)){
				info.lasted_check_in.user_name = sb.toString().trim();
			}else if("user_image_url".equals(localName)){
				info.lasted_check_in.user_image_url = sb.toString().trim();
			}else if("user_id".equals(localName)){
				info.lasted_check_in.user_id = sb.toString().trim();
			}else if("created_at".equals(localName)){
				info.lasted_check_in.created_at = sb.toString().trim();
			}else if("reply_counts".equals(localName)){
				info.lasted_check_in.reply_counts = sb.toString().trim();
			}
		}else if(in_lasted_goods){
			if("name".equals(localName)){
				info.lasted_goods.name = sb.toString().trim();
			}else if("image_url".equals(localName)){
				info.lasted_goods.image_url = sb.toString().trim();
			}else if("lasted_goods".equals(localName)){
				in_lasted_goods = false;
			}else if("price".equals(localName)){
				info.lasted_goods.price = sb.toString().trim();
			}else if("lasted_edit_time".equals(localName)){
				info.lasted_goods.lasted_edit_time = sb.toString().trim();
			}else if("id".equals(localName)){
				info.lasted_goods.id = sb.toString().trim();
			}
		}else if(in_lasted_promotion){
			if("info".equals(localName)){
				info.lasted_promotion.info = sb.toString().trim();
			}else if("image_url".equals(localName)){
				info.lasted_promotion.image_url = sb.toString().trim();
			}else if("lasted_promotion".equals(localName)){
				in_lasted_promotion = false;
			}else if("id".equals(localName)){
				info.lasted_promotion.id = sb.toString().trim();
			}else if("thru_date".equals(localName)){
				info.lasted_promotion.thru_date = sb.toString().trim();
			}else if("start_date".equals(localName)){
				info.lasted_promotion.start_date = sb.toString().trim();
			}else if("name".equals(localName)){
				info.lasted_promotion.name = sb.toString().trim();
			}
		}else if(in_lasted_remark){
			if("info".equals(localName)){
				info.lasted_remark.info = sb.toString().trim();
			}else if("image_url".equals(localName)){
				info.lasted_remark.image_url = sb.toString().trim();
			}else if("lasted_remark".equals(localName)){
				in_lasted_remark = false;
			}else if("id".equals(localName)){
				info.lasted_remark.id = sb.toString().trim();
			}else if("user_name".equals(localName)){
				info.lasted_remark.user_name = sb.toString().trim();				
			}else if("created_at".equals(localName)){
				info.lasted_remark.created_at = sb.toString().trim();
			}else if("kpi_level".equals(localName)){
				info.lasted_remark.kpi_level = sb.toString().trim();
			}else if("user_image_url".equals(localName)){
				info.lasted_remark.user_image_url = sb.toString().trim();
			}else if("user_id".equals(localName)){
				info.lasted_remark.user_id = sb.toString().trim();
			}
		}else if(in_viewmore){
			if("holiday_biz_time".equals(localName)){
				info.viewMore.holiday_biz_time = sb.toString().trim();
			}else if("tags".equals(localName)){
				info.viewMore.tags = sb.toString().trim();
			}else if("workday_biz_time".equals(localName)){
				info.viewMore.workday_biz_time = sb.toString().trim();
			}else if("consume_fee".equals(localName)){
				info.viewMore.consume_fee = sb.toString().trim();
			}else if("view_more".equals(localName)){
				in_viewmore = false;
			}
		}else{
			// top-level tags map onto same-named public fields of PoiDetailInfo
			try{
				// For example, a top-level end tag named "name" sets info's public field name to
				// the trimmed text; a tag with no public field of that name, or whose field cannot
				// take a String, throws inside the try and is skipped silently.
				Class<?> c = info.getClass();
				Field f = c.getField(localName);
				f.set(info, sb.toString().trim());
			}catch(Exception e){}
		}
		// Clearing on every end tag, containers included, keeps each leaf's text limited to what
		// arrived after the previous end tag.
		sb.setLength(0);
	}

}
