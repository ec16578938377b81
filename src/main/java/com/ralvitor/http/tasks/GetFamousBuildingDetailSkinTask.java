/*
 * Builds the detail request for one famous building by poi id and parses the SAX response into a
 * single ClientDetailInfo. One text buffer is filled by characters and emptied by endElement.
 * Boolean flags record which section is open. While inside skin, closing tags go to handlerSkin,
 * which fills background colours, functions and plain skin fields. Otherwise they go to
 * handlerData, which fills the list sections or plain top-level fields. startElement only opens
 * sections and creates each new list item, and the item's closing tag appends it.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.FocusInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.info.ZoneInfo;
import com.ralvitor.http.parsers.AbsHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFamousBuildingDetailSkinTask implements IHttpTask<String> {

	private String poiId;
	
	@Override
	public String getLabel() {
		return "get_famous_building_detail_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyHandler();
	}

	@Override
	public String getSubUrl() {
		// A poiId never set through setParams is formatted by String.format as the text null; the
		// request always asks for start 0 and 10 items.
		return String.format("<i n='get_famous_building_detail' v='3.0' start='0' num='10'><poi_id>%s</poi_id></i>", poiId);
	}

	@Override
	public void setParams(String t) {
		poiId = t;
	}
	
	/**
	 * One handler holds the state of one parse, and getParser builds a new one per call, so
	 * separate responses never share flags, buffer or result.
	 */
	public static class MyHandler extends AbsHandler<ClientDetailInfo> {

		private ClientDetailInfo info = new ClientDetailInfo();
		/**
		 * Collects the text of the current element across characters calls; it also picks up
		 * whitespace between tags, which the trim on every read removes.
		 */
		private StringBuilder sb = new StringBuilder();
		
		/**
		 * Each section flag is set by its section's opening tag and cleared by its closing tag;
		 * handlerData checks them in a fixed order and acts on the first that is true.
		 */
		private boolean in_skin;
		private boolean in_bg_color;
		private ClientDetailInfo.BgColor color;
		private boolean in_function;
		private ClientDetailInfo.Function function;
		private boolean in_more;
		private boolean in_prom;
		private PromInfo p;
		private boolean in_good;
		private GoodInfo g;
		private boolean in_recommended_prom;
		private PromInfo recommended_p;
		private boolean in_zone;
		private ZoneInfo zone;
		private boolean in_children_biz;
		private PoiInfo poi;
		private boolean in_focus;
		private FocusInfo foc;
		private boolean in_bulletin;
		private BulletinInfo bullet;

		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if("skin".equals(localName)){
				in_skin = true;
				return;
			}
			// Outside skin, a section's opening tag creates its list on info, replacing any list
			// made by an earlier tag of the same name.
			if(!in_skin){
				if("view_more".equals(localName)){
					in_more = true;
					info.view_more = new ClientDetailInfo.ViewMore();
				}else if("promotions".equals(localName)){
					in_prom = true;
					info.promotions = new ArrayList<PromInfo>();
				}else if("recommended_productions".equals(localName)){
					in_good = true;
					info.recommended_goodses = new ArrayList<GoodInfo>();
				}else if("recommended_promotions".equals(localName)){
					in_recommended_prom = true;
					info.recommended_promotions = new ArrayList<PromInfo>();
				}else if("zones".equals(localName)){
					in_zone = true;
					info.zones = new ArrayList<ZoneInfo>();
				}else if("recommended_children".equals(localName)){
					in_children_biz = true;
					info.recommended_children = new ArrayList<PoiInfo>();
				}else if("focuses".equals(localName)){
					in_focus = true;
					info.focuses = new ArrayList<FocusInfo>();
				}else if("recommended_bulletins".equals(localName)){
					in_bulletin = true;
					info.recommended_bulletions = new ArrayList<BulletinInfo>();
				}
				
				// Item objects are created only while their section is open, so a promotion tag
				// creates p inside promotions but recommended_p inside recommended_promotions.
				if(in_good){
					if("production".equals(localName)){
						g = new GoodInfo();
					}
				}
				
				if(in_prom){
					if("promotion".equals(localName)){
						p = new PromInfo();
					}
				}
				
				if(in_recommended_prom){
					if("promotion".equals(localName)){
						recommended_p = new PromInfo();
					}
				}
				
				if(in_zone){
					if("zone".equals(localName)){
						zone = new ZoneInfo();
					}
				}
				
				if(in_children_biz){
					if("poi".equals(localName)){
						poi = new PoiInfo();
					}
				}
				
				if(in_recommended_prom){
					if("promotion".equals(localName)){
						recommended_p = new PromInfo();
					}
				}
				
				if(in_focus){
					if("focus".equals(localName)){
						foc = new FocusInfo();
					}
				}
				
				if(in_bulletin){
					if("bulletin".equals(localName)){
						bullet = new BulletinInfo();
					}
				}
			}else{
				// Inside skin only bg_color and function open nested records; every other child is
				// a single text field handled when it closes.
				if("bg_color".equals(localName)){
					in_bg_color = true;
					color = new ClientDetailInfo.BgColor();
				}else if("function".equals(localName)){
					in_function = true;
					function = new ClientDetailInfo.Function();
				}
			}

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
			// The skin closing tag only ends skin mode, so its own text is never written to a
			// field.
			if(in_skin){
				if("skin".equals(localName)){
					in_skin = false;
				}else{
					handlerSkin(localName);
				}
			}else{
				handlerData(localName);
			}
			// Because the buffer is emptied after every closing tag, a container's text holds only
			// what follows its last child, normally just whitespace.
			sb.setLength(0);
		}
		
		/**
		 * Routes a closing tag inside skin to a field of the open bg_color or function record, to
		 * that record's own close, or to a plain skin field.
		 */
		private void handlerSkin(String name){
			if(in_bg_color){
				if("bg_color".equals(name)){
					// The record is stored only when it closes, so its key is the name already
					// read from its nested name element.
					info.skin.bgcolors.put(color.name,color);
					in_bg_color = false;
				}else if ("name".equals(name)){
					color.name = sb.toString().trim();
				}else if("color".equals(name)){
					color.color = sb.toString().trim();
				}else if("push_down_color".equals(name)){
					color.push_down_color = sb.toString().trim();
				}
			}else if(in_function){
				if("function".equals(name)){
					info.skin.functions.put(function.name,function);
					in_function = false;
				}else if("name".equals(name)){
					function.name = sb.toString().trim();
				}else if("order".equals(name)){
					function.order = sb.toString().trim();
				}else if("style".equals(name)){
					function.style = sb.toString().trim();
				}
			}else{
				// layout becomes the skin's name; any other tag is written by reflection to a
				// public field of that name, e.g. a closing title tag with text " Home " sets
				// skin.title to "Home" if that field exists.
				if("layout".equals(name)){
					info.skin.name = sb.toString().trim();
				}else{
					// getField throws when no public field has that name, and set throws when the
					// field cannot take a String; both are caught and the value is dropped.
					try {
						Field f = info.skin.getClass().getField(name);
						f.set(info.skin, sb.toString().trim());
					} catch (Exception e) {
					}
				}
			}
		}
		
		@Override
		public ClientDetailInfo getParseredData() {
			return info;
		}

		/**
		 * Routes a closing tag outside skin. Each open section fills the current item's fields,
		 * appends the item on the item's closing tag, and clears its flag on the section's closing
		 * tag.
		 */
		private void handlerData(String name) {
			if(in_more){
				if("view_more".equals(name)){
					in_more = false;
				}else{
					try {
						Field f = info.view_more.getClass().getField(name);
						f.set(info.view_more, sb.toString().trim());
					} catch (Exception e) {
					}
				}
			}else if(in_prom){
				if("promotions".equals(name)){
					in_prom = false;
				}else if("promotion".equals(name)){
					// The next promotion opening tag assigns a new object to p, so entries already
					// added keep their own values.
					info.promotions.add(p);
				}else if("id".equals(name)){
					p.id = sb.toString().trim();
				}else if("name".equals(name)){
					p.name = sb.toString().trim();
				}else if("image_url".equals(name)){
					p.img = sb.toString().trim();
				}else if("start_date".equals(name)){
					p.startTime = sb.toString().trim();
				}else if("thru_date".equals(name)){
					p.thru_date = sb.toString().trim();
				}
				
			}else if(in_good){
				if("recommended_productions".equals(name)){
					in_good = false;
				}else if("production".equals(name)){
					info.recommended_goodses.add(g);
				}else if("id".equals(name)){
					g.id = sb.toString().trim();
				}else if("price".equals(name)){
					g.price = sb.toString().trim();
				}else if("name".equals(name)){
					g.name = sb.toString().trim();
				}else if("image_url".equals(name)){
					g.img = sb.toString().trim();
				}else if("info".equals(name)){
					g.info = sb.toString().trim();
				}
			}else if(in_recommended_prom){
				if("recommended_promotions".equals(name)){
					in_recommended_prom = false;
				}else if("promotion".equals(name)){
					info.recommended_promotions.add(recommended_p);
				}else if("id".equals(name)){
					recommended_p.id = sb.toString().trim();
				}else if("name".equals(name)){
					recommended_p.name = sb.toString().trim();
				}else if("image_url".equals(name)){
					recommended_p.img = sb.toString().trim();
				}else if("start_date".equals(name)){
					recommended_p.startTime = sb.toString().trim();
				}else if("thru_date".equals(name)){
					recommended_p.thru_date = sb.toString().trim();
				}
			}else if(in_zone){
				if("zones".equals(name)){
					in_zone = false;
				}else if("zone".equals(name)){
					info.zones.add(zone);
				}else if("id".equals(name)){
					zone.id = sb.toString().trim();
				}else if("k".equals(name)){
					zone.k = sb.toString().trim();
				}else if("v".equals(name)){
					zone.v = sb.toString().trim();
				}
			}else if(in_children_biz){
				if("recommended_children".equals(name)){
					in_children_biz = false;
				}else if("poi".equals(name)){
					info.recommended_children.add(poi);
				}else if("poi_id".equals(name)){
					poi.id = sb.toString().trim();
				}else if("name".equals(name)){
					poi.name = sb.toString().trim();
				}else if("position".equals(name)){
					poi.position = sb.toString().trim();
				}else if("kpi_level".equals(name)){
					poi.kpi_level = sb.toString().trim();
				}else if("promotion_num".equals(name)){
					poi.promotion_num = sb.toString().trim();
				}else if("goods_num".equals(name)){
					poi.goods_num = sb.toString().trim();
				}else if("is_authen".equals(name)){
					poi.is_authen = sb.toString().trim();
				}else if("image_url".equals(name)){
					poi.image_url = sb.toString().trim();
				}
			}else if(in_focus){
				if("focuses".equals(name)){
					in_focus = false;
				}else if("focus".equals(name)){
					info.focuses.add(foc);
				}else if("id".equals(name)){
					foc.id = sb.toString().trim();
				}else if("tab_id".equals(name)){
					foc.tab_id = sb.toString().trim();
				}else if("tab_name".equals(name)){
					foc.tab_name = sb.toString().trim();
				}else if("action_type".equals(name)){
					foc.action_type = sb.toString().trim();
				}else if("action_name".equals(name)){
					foc.action_name = sb.toString().trim();
				}else if("image_url".equals(name)){
					foc.image_url = sb.toString().trim();
				}
			}else if(in_bulletin){
				if("recommended_bulletins".equals(name)){
					in_bulletin = false;
				}else if("bulletin".equals(name)){
					info.recommended_bulletions.add(bullet);
				}else if("id".equals(name)){
					bullet.id = sb.toString().trim();
				}else if("name".equals(name)){
					bullet.name = sb.toString().trim();
				}else if("info".equals(name)){
					bullet.info = sb.toString().trim();
				}else if("image_url".equals(name)){
					bullet.image_url = sb.toString().trim();
				}else if("reply_counts".equals(name)){
					bullet.reply_counts = sb.toString().trim();
				}else if("created_at".equals(name)){
					bullet.created_at = sb.toString().trim();
				}
			}else{
				// other top-level elements fill the public field of the same name, if any
				try {
					// Lookup or assignment errors are swallowed, leaving info unchanged for that
					// tag.
					Field f = info.getClass().getField(name);
					f.set(info, sb.toString().trim());
				} catch (Exception e) {
				}
			}
			
		}
		
	}
}
