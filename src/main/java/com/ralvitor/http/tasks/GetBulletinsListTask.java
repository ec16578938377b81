/*
 * Builds a paged request for the bulletins of one poi id and parses the XML reply into a
 * BaseListInfo of BulletinInfo. setParams supplies three strings in a fixed order, and getSubUrl
 * formats them into the request. The handler opens a new BulletinInfo at each bulletin tag, fills
 * it from child tags as they close, and appends it when the bulletin closes.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetBulletinsListTask implements IHttpTask<String[]> {

    /**
     * Expected order is start, num, poi_id; getSubUrl reads indexes 0 to 2, so the array needs at
     * least three entries.
     */
    private String[] parms;
    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getLabel()
     */
    @Override
    public String getLabel() {
        return "bulletins_v_3_0";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getParser()
     */
    @Override
    public AbsHandler<?> getParser() {
        return new MyHandler();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getSubUrl()
     */
    @Override
    public String getSubUrl() {
        // For {"0", "10", "7"} this asks for 10 bulletins from offset 0 for poi_id 7.
        return String.format(
                "<i n='bulletins' v='3.0' start='%s' num='%s'><poi_id>%s</poi_id></i>",
                parms[0], parms[1], parms[2]);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#setParams(java.lang.Object)
     */
    @Override
    public void setParams(String[] o) {

        this.parms = o;
    }

    public static class MyHandler extends
            AbsHandler<BaseListInfo<BulletinInfo>> {

        private BulletinInfo info;
        private BaseListInfo<BulletinInfo> list;
        private StringBuilder sb;

        public MyHandler() {
            list = new BaseListInfo<BulletinInfo>();

            sb = new StringBuilder();

        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            if ("bulletin".equals(localName)) {
                // A new object per bulletin, so each list entry keeps its own values.
                info = new BulletinInfo();
            }

        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // Chunks are appended because one element's text can arrive in several calls.
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);

            if ("bulletin".equals(localName)) {
                // Appended at the closing tag, after all its child fields have been set.
                list.add(info);
            } else if ("id".equals(localName)) {
                info.id = sb.toString().trim();
            } else if ("name".equals(localName)) {
                info.name = sb.toString().trim();
            } else if ("info".equals(localName)) {
                info.info = sb.toString().trim();
            } else if ("image_url".equals(localName)) {
                info.image_url = sb.toString().trim();
            } else if ("is_recommended".equals(localName)) {
                info.is_recommended = sb.toString().trim();
            } else if ("reply_counts".equals(localName)) {
                info.reply_counts = sb.toString().trim();
            } else if ("created_at".equals(localName)) {
                info.created_at = sb.toString().trim();
            }

            // Cleared on every closing tag so the next element starts with empty text; after the
            // id closing tag, the following name text is read alone.
            sb.setLength(0);
        }

        @Override
        public BaseListInfo<BulletinInfo> getParseredData() {
            return list;
        }
    }

}
