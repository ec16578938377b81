/*
 * Requests recommended clients and parses the reply into one MapinGroundInfo that holds lists of
 * Poi, LastPromotion and LastGoods entries. The inner SAX handler starts a new entry at each poi,
 * last_promotion or last_goods start tag. It sets the entry's fields by reflection as each child
 * element closes, and adds the entry to its list when the entry's own end tag arrives. A new
 * handler is made for every getParser call, so the lists start empty for each parse.
 */
package com.ralvitor.http.tasks;

import java.lang.reflect.Field;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.MapinGroundInfo;
import com.ralvitor.http.info.MapinGroundInfo.LastGoods;
import com.ralvitor.http.info.MapinGroundInfo.LastPromotion;
import com.ralvitor.http.info.MapinGroundInfo.Poi;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RecommendedClientsTask implements IHttpTask {

	@Override
	public String getLabel() {
		return "recommended_clients_v_3_0";
	}

	@Override
	public String getSubUrl() {
		return "<i n='recommended_clients' v='3.0'></i>";
	}

	@Override
	public void setParams(Object params) {
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	private class MyParser extends AbsHandler<MapinGroundInfo> {

		private StringBuilder sb = new StringBuilder();
		private MapinGroundInfo info = new MapinGroundInfo();
		/**
		 * endElement checks these flags in the order poi, promotion, goods, and acts only on the
		 * first one that is set.
		 */
		private boolean in_poi, in_prom, in_goods;
		private Poi poi;
		private LastPromotion prom;
		private LastGoods goods;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("poi".equals(localName)) {
				in_poi = true;
				poi = new Poi();
			} else if ("last_promotion".equals(localName)) {
				in_prom = true;
				prom = new LastPromotion();
			} else if ("last_goods".equals(localName)) {
				in_goods = true;
				goods = new LastGoods();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Text is buffered only inside one of the three entry types; text outside them is
			// dropped.
			if (in_poi || in_prom || in_goods) {
				sb.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			if (in_poi) {
				if ("poi".equals(localName)) {
					in_poi = false;
					info.pois.add(poi);
				} else {
					// The child element's name is looked up as a public field of the entry, and
					// the trimmed buffer is assigned to it, so only String fields take a value. An
					// unknown name or a non-String field raises an exception that is caught, and
					// the field keeps its value. For example, <name> Cafe </name> sets name to
					// "Cafe" if Poi has a public String field with that name.
					try {
						Object obj = poi.getClass().getField(localName);
						((Field) obj).set(poi, sb.toString().trim());
					} catch (Exception e) {
					}
				}

			} else if (in_prom) {
				if ("last_promotion".equals(localName)) {
					in_prom = false;
					info.proms.add(prom);
				} else {
					try {
						// This works the same way as for poi, but fields are matched against
						// LastPromotion.
						Object obj = prom.getClass().getField(localName);
						((Field) obj).set(prom, sb.toString().trim());
					} catch (Exception e) {
					}
				}

			} else if (in_goods) {
				if ("last_goods".equals(localName)) {
					in_goods = false;
					info.goodses.add(goods);
				} else {
					try {
						// This works the same way as for poi, but fields are matched against
						// LastGoods.
						Object obj = goods.getClass().getField(localName);
						((Field) obj).set(goods, sb.toString().trim());
					} catch (Exception e) {
					}
				}

			}
			// The buffer is cleared at every end tag, so each field receives only the text of its
			// own element.
			sb.setLength(0);
		}

		@Override
		public MapinGroundInfo getParseredData() {
			return info;
		}
	}
}
