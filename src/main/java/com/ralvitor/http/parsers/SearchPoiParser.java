/*
 * Parses a list of poi items into PoiInfo objects through SimpleXMLHandler's reflection mapping.
 * Two tags are handled here: poi_id fills id, and provider_page is stored on the list as extra
 * data when non-empty.
 */
package com.ralvitor.http.parsers;

import android.text.TextUtils;

import com.ralvitor.http.info.PoiInfo;

import org.xml.sax.SAXException;

public class SearchPoiParser extends SimpleXMLHandler<PoiInfo> {

    public SearchPoiParser() {
        super(PoiInfo.class, true, "poi");
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Appends even outside an item, unlike the base class; endElement below empties the buffer
        // after every tag.
        sb.append(ch, start, length);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("poi_id".equals(localName)) {
            item.id = sb.toString().trim();
        } else if ("provider_page".equals(localName)) {
            String page = sb.toString().trim();
            if (!TextUtils.isEmpty(page)) {
                list.putExtraData("provider_page", page);
            }
        } else {
            super.endElement(uri, localName, qName);
        }
        sb.setLength(0);
    }
}
