/*
 * Parses a combined search result into one GoodsPromsComplexInfo that holds a list of promotions
 * and a list of goods. The start tags of the two container elements create fresh lists and set a
 * flag. The start tags of promotion and goods create the current item, held in prom or good. Leaf
 * end tags fill the current item according to which container flag is set, and an item's end tag
 * appends it to its list.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.GoodsPromsComplexInfo;
import com.ralvitor.http.info.PromInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchClientComplexParser extends AbsHandler<GoodsPromsComplexInfo> {

	private boolean in_promotions = false;
	private boolean in_goodses = false;
	private StringBuilder sb = new StringBuilder();
	private GoodsPromsComplexInfo gpci = new GoodsPromsComplexInfo();
	public PromInfo prom;
	public GoodInfo good;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("promotions".equals(localName)){
			in_promotions = true;
			// Each promotions start tag replaces the list, so items gathered under an earlier
			// promotions element are no longer reachable from gpci.
			gpci.promotions = new ArrayList<PromInfo>();
		}else if("goodses".equals(localName)){
			in_goodses = true;
			gpci.goodses = new ArrayList<GoodInfo>();
		}else if("promotion".equals(localName)){
			prom = new PromInfo();
		}else if("goods".equals(localName)){
			good = new GoodInfo();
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
		if ("promotions".equals(localName)){
			in_promotions = false;
		}else if("goodses".equals(localName)){
			in_goodses = false;
		}else if(in_promotions){
			// Either a last_promotion or a promotion end tag appends the current prom; start_date
			// is stored as startTime and image_url as img.
			if("last_promotion".equals(localName)){
				gpci.promotions.add(prom);
			}else if("id".equals(localName)){
				prom.id = sb.toString().trim();
			}else if("name".equals(localName)){
				prom.name = sb.toString().trim();
			}else if("start_date".equals(localName)){
				prom.startTime = sb.toString().trim();
			}else if("thru_date".equals(localName)){
				prom.thru_date = sb.toString().trim();
			}else if("image_url".equals(localName)){
				prom.img = sb.toString().trim();
			}else if("promotion".equals(localName)){
				gpci.promotions.add(prom);
			}
		}else if(in_goodses){
			if("goods".equals(localName)){
				gpci.goodses.add(good);
			}else if("id".equals(localName)){
				good.id = sb.toString().trim();
			}else if("name".equals(localName)){
				good.name = sb.toString().trim();
			}else if("price".equals(localName)){
				good.price = sb.toString().trim();
			}else if("image_url".equals(localName)){
				good.img = sb.toString().trim();
			}else if("goods".equals(localName)){
				gpci.goodses.add(good);
			}
		}
		// Emptied after every end tag so each leaf reads only its own text.
		sb.setLength(0);
	}
	
	@Override
	public GoodsPromsComplexInfo getParseredData() {
		return gpci;
	}

}
