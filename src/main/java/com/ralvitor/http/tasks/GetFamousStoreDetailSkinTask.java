/*
 * Builds the get_famous_store_detail request for one poi_id and parses the XML reply into a
 * ClientDetailInfo with a SAX handler. The handler keeps one text buffer: characters fills it and
 * endElement empties it after each closing tag, so each field is read from the text of the element
 * that just closed. Boolean flags record which section is open. Closing tags inside skin go to
 * handlerSkin and all others go to handlerData, where a section flag picks the object being
 * filled. startElement has to create a list or item before endElement writes into it, and SAX
 * delivers an opening tag before its closing tag.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.FocusInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.parsers.AbsHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetFamousStoreDetailSkinTask implements IHttpTask<String> {
	
	/**
	 * Raw poi_id text set by setParams and put into the request by getSubUrl as is.
	 */
	private String parms;
	@Override
	public String getSubUrl() {
		// The request always asks for start 0 and num 10, so with parms "123" the body holds
		// <poi_id>123</poi_id>.
		return String.format("<i n='get_famous_store_detail' v='3.0' start='0' num='10'><poi_id>%s</poi_id></i>", parms);
	}

	@Override
	public void setParams(String parms) {
		this.parms = parms;
	}

	@Override
	public AbsHandler<?> getParser() {
		// A new handler per call, so each parse starts with cleared flags and a new
		// ClientDetailInfo.
		return new MyHandler();
	}

	@Override
	public String getLabel() {
		return "get_famous_store_detail_v_3_0";
	}

	public static class MyHandler extends AbsHandler<ClientDetailInfo> {

		private ClientDetailInfo info = new ClientDetailInfo();
		/**
		 * in_skin, in_bg_color and in_function steer skin parsing, and the other flags mark the
		 * open data section. Each flag is set by its opening tag and cleared by its closing tag.
		 */
		private boolean in_skin,in_more,in_prom,in_good,in_bulletin,in_focus,in_recommended_prom,in_bg_color,in_function;


		/**
		 * Holds only the text seen since the last closing tag, because endElement empties it every
		 * time.
		 */
		private StringBuilder sb = new StringBuilder();
		/**
		 * Items being filled in each list section. Each is replaced on its opening item tag and
		 * added to its list on the closing one.
		 */
		private GoodInfo g;
		private PromInfo p;
		private PromInfo recommended_p;
		private FocusInfo foc;
		private BulletinInfo bullet;
		
		/**
		 * Skin entries under construction. Each is put into the skin's bgcolors or functions,
		 * keyed by its name, when its tag closes.
		 */
		private ClientDetailInfo.BgColor color;
		private ClientDetailInfo.Function function;
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// skin is checked first, and while it is open only bg_color and function start new
			// objects; list sections cannot open inside it.
			if ("skin".equals(localName)) {
				in_skin = true;
			} else if (!in_skin) {
				// Opening a section tag replaces that list with a new empty one, so a repeated
				// section starts again with no items.
				if ("view_more".equals(localName)) {
					this.in_more = true;
					info.view_more = new ClientDetailInfo.ViewMore();
				} else if ("promotions".equals(localName)) {
					this.in_prom = true;
					info.promotions = new ArrayList<PromInfo>();
				} else if ("recommended_productions".equals(localName)) {
					this.in_good = true;
					info.recommended_goodses = new ArrayList<GoodInfo>();
				} else if ("recommended_promotions".equals(localName)) {
					this.in_recommended_prom = true;
					info.recommended_promotions = new ArrayList<PromInfo>();
				} else if ("focuses".equals(localName)) {
					this.in_focus = true;
					info.focuses = new ArrayList<FocusInfo>();
				} else if ("recommended_bulletins".equals(localName)) {
					this.in_bulletin = true;
					info.recommended_bulletions = new ArrayList<BulletinInfo>();
				}

				// production, promotion, focus and bulletin items are created only while their
				// section flag is set, which is how the shared promotion tag is told apart in
				// promotions and recommended_promotions.
				if (in_good && "production".equals(localName)) {
					g = new GoodInfo();
				}

				if (in_prom && "promotion".equals(localName)) {
					p = new PromInfo();
				}

				if (in_recommended_prom && "promotion".equals(localName)) {
					recommended_p = new PromInfo();
				}
				if (in_focus && "focus".equals(localName)) {
					foc = new FocusInfo();
				}
				if (in_bulletin && "bulletin".equals(localName)) {
					bullet = new BulletinInfo();
				}
			} else if ("bg_color".equals(localName)) {
				in_bg_color = true;
				color = new ClientDetailInfo.BgColor();
			} else if ("function".equals(localName)) {
				in_function = true;
				function = new ClientDetailInfo.Function();
			}
		}
		
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// SAX may deliver one element's text in several chunks, so the chunks are appended and
			// read only at the closing tag.
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// The closing skin tag only clears in_skin. Other closing tags are routed by whether
			// skin is still open.
			if (in_skin) {
				if ("skin".equals(localName)) {
					in_skin = false;
				} else {
					handlerSkin(localName);
				}
			} else {
				handlerData(localName);
			}
			// Emptied after every closing tag so the next element starts with no text.
			sb.setLength(0);
		}

		
		private void handlerSkin(String localName) {
//			<function>
//				<name></name>
//				<order></order>
//				<style></style>
//			</function>
			if (in_bg_color) {
				if ("bg_color".equals(localName)) {
					info.skin.bgcolors.put(color.name, color);
					in_bg_color = false;
				} else if ("name".equals(localName)) {
					color.name = sb.toString().trim();
				} else if ("color".equals(localName)) {
					color.color = sb.toString().trim();
				} else if ("push_down_color".equals(localName)) {
					color.push_down_color = sb.toString().trim();
				}
			} else if (in_function) {
				if ("function".equals(localName)) {
					info.skin.functions.put(function.name, function);
					in_function = false;
				} else if ("name".equals(localName)) {
					function.name = sb.toString().trim();
				} else if ("order".equals(localName)) {
					function.order = sb.toString().trim();
				} else if ("style".equals(localName)) {
					function.style = sb.toString().trim();
				}
			} else {
				// The layout text becomes skin.name. Any other tag is written by reflection into
				// the public skin field with the same name, so </title> with " Shop " sets title
				// to "Shop" if that field exists. Tags with no such field are dropped by the empty
				// catch.
				if ("layout".equals(localName)){
					info.skin.name = sb.toString().trim();
				} else {
					try {
						Field f = info.skin.getClass().getField(localName);
						f.set(info.skin, sb.toString().trim());
					} catch (Exception e) {}
				}
			}
		}
		
	
		@Override
		public ClientDetailInfo getParseredData() {
			return info;
		}
		
		private void handlerData(String localName) {
			// Inside view_more, each child tag is copied by reflection into the ViewMore field of
			// the same name, and unmatched tags are ignored.
			if (in_more) {		// <view_more>
				if ("view_more".equals(localName)) {
					this.in_more = false;

				} else {
					try {
						Field f = info.view_more.getClass().getField(localName);
						f.set(info.view_more, sb.toString().trim());
					} catch (Exception e) {}
				}

			} else if (in_prom) {	//<promotions>
				// <promotion>
				if ("promotions".equals(localName)) {
					this.in_prom = false;
				} else if ("promotion".equals(localName)) {
					// The closing item tag appends the object built since its opening tag. Child
					// tags in between set its fields from the trimmed text.
					info.promotions.add(p);
				} else if ("id".equals(localName)) {
					p.id = sb.toString().trim();
				} else if ("name".equals(localName)) {
					p.name = sb.toString().trim();
				} else if ("image_url".equals(localName)) {
					p.img = sb.toString().trim();
				} else if ("start_date".equals(localName)) {
					p.startTime = sb.toString().trim();
				} else if ("thru_date".equals(localName)) {
					p.thru_date = sb.toString().trim();
				}
			} else if (in_good) {  //recommended_production
				// <production>
				if ("recommended_productions".equals(localName)) {
					in_good = false;
				} else if ("production".equals(localName)) {
					info.recommended_goodses.add(g);
				} else if ("id".equals(localName)) {
					g.id = sb.toString().trim();
				} else if ("price".equals(localName)) {
					g.price = sb.toString().trim();
				} else if ("name".equals(localName)) {
					g.name = sb.toString().trim();
				} else if ("image_url".equals(localName)) {
					g.img = sb.toString().trim();
				} else if ("info".equals(localName)) {
					g.info = sb.toString().trim();
				} else if ("unit".equals(localName)) {
					g.unit = sb.toString().trim();
				}
			} else if (in_recommended_prom) {
				// <promotion>
				if ("recommended_promotions".equals(localName)) {
					in_recommended_prom = false;
				} else if ("promotion".equals(localName)) {
					info.recommended_promotions.add(recommended_p);
				} else if ("id".equals(localName)) {
					recommended_p.id = sb.toString().trim();
				} else if ("name".equals(localName)) {
					recommended_p.name = sb.toString().trim();
				} else if ("image_url".equals(localName)) {
					recommended_p.img = sb.toString().trim();
				} else if ("start_date".equals(localName)) {
					recommended_p.startTime = sb.toString().trim();
				} else if ("thru_date".equals(localName)) {
					recommended_p.thru_date = sb.toString().trim();
				}
			} else if (in_focus) {
				if ("focuses".equals(localName)) {
					this.in_focus = false;
				} else if ("focus".equals(localName)) {
					info.focuses.add(foc);
				} else if ("id".equals(localName)) {
					foc.id = sb.toString().trim();
				} else if ("tab_id".equals(localName)) {
					foc.tab_id = sb.toString().trim();
				} else if ("tab_name".equals(localName)) {
					foc.tab_name = sb.toString().trim();
				} else if ("action_type".equals(localName)) {
					foc.action_type = sb.toString().trim();
				} else if ("action_name".equals(localName)) {
					foc.action_name = sb.toString().trim();
				} else if ("image_url".equals(localName)) {
					foc.image_url = sb.toString().trim();
				}
			} else if (in_bulletin) {
				if ("recommended_bulletins".equals(localName)) {
					this.in_bulletin = false;
				} else if ("bulletin".equals(localName)) {
					info.recommended_bulletions.add(bullet);
				} else if ("id".equals(localName)) {
					bullet.id = sb.toString().trim();
				} else if ("name".equals(localName)) {
					bullet.name = sb.toString().trim();
				} else if ("info".equals(localName)) {
					bullet.info = sb.toString().trim();
				} else if ("image_url".equals(localName)) {
					bullet.image_url = sb.toString().trim();
				} else if ("reply_counts".equals(localName)) {
					bullet.reply_counts = sb.toString().trim();
				} else if ("created_at".equals(localName)) {
					bullet.created_at = sb.toString().trim();
				}
			} else {
				// Outside every section, tags are written by reflection into the ClientDetailInfo
				// field of the same name. Unknown tags fail the lookup and are ignored.
				try {
					Field f = info.getClass().getField(localName);
					f.set(info, sb.toString().trim());
				} catch (Exception e) {}
			}
		}

	}
	
	

}
