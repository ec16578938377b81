/*
 * Turns each goods element of a search response into a SearchGoodsesInfo and appends it to the
 * inherited list. A goods start tag creates a new info, leaf end tags copy their trimmed text into
 * its fields as strings without conversion, and the goods end tag adds the info to the list.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.SearchGoodsesInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchGoodsesParser extends AbsListHandler<SearchGoodsesInfo> {

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        sb.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("goods".equals(localName)) {
            info = new SearchGoodsesInfo();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("goods".equals(localName)) {
            list.add(info);
        } else if ("goods_id".equals(localName)) {
            info.id = sb.toString().trim();
        } else if ("name".equals(localName)) {
            info.name = sb.toString().trim();
        } else if ("poi_id".equals(localName)) {
            info.poi_id = sb.toString().trim();
        } else if ("poi_addr".equals(localName)) {
            info.poi_addr = sb.toString().trim();
        } else if ("remark_level".equals(localName)) {
            info.remark_level = sb.toString().trim();
        } else if ("distance".equals(localName)) {
            info.distance = sb.toString().trim();
        } else if ("image_url".equals(localName)) {
            info.image_url = sb.toString().trim();
        } else if ("poi_name".equals(localName)) {
            info.poi_name = sb.toString().trim();
        } else if ("poi_lat".equals(localName)) {
            info.poi_lat = sb.toString().trim();
        } else if ("poi_lon".equals(localName)) {
            info.poi_lon = sb.toString().trim();
        } else if ("price".equals(localName)) {
            info.price = sb.toString().trim();
        } else if ("unit".equals(localName)) {
            info.unit = sb.toString().trim();
        }
        // Emptied after each end tag, so a leaf's text is only what came after the previous end
        // tag, with the whitespace between tags trimmed away.
        sb.setLength(0);
    }
}
