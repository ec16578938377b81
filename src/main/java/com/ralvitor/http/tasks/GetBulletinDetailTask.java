/*
 * Builds the request for one bulletin's details and parses the XML reply into a single
 * BulletinInfo. The caller sets a string array whose first entry is the bulletin id, then asks for
 * the request body and a fresh handler. The handler collects text between tags and, on each
 * closing tag, stores it either in the bulletin itself or, while inside lasted_remark, in the
 * bulletin's latest remark, so tag names such as id, info and created_at can fill two different
 * objects.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetBulletinDetailTask implements IHttpTask<String[]> {

    /**
     * Set by setParams; only index 0 is read, so the array must hold at least one entry before
     * getSubUrl runs.
     */
    private String[] parms;

    @Override
    public String getLabel() {
        return "get_bulletin_detail_v_3_0";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getSubUrl()
     */
    @Override
    public String getSubUrl() {
        // For parms = {"42"} this yields an id element holding 42, with paging fixed at start 0
        // and 10 items.
        return String.format(
                "<i n='get_bulletin_detail' v='3.0' start='0' num='10'><id>%s</id></i>",
                parms[0]);
    }

    @Override
    public void setParams(String[] o) {

        this.parms = o;
    }

    @Override
    public AbsHandler<?> getParser() {
        return new MyHandler();
    }

    public static class MyHandler extends AbsHandler<BulletinInfo> {

        /**
         * True between the opening and closing lasted_remark tags; it decides which object a
         * closing tag writes to.
         */
        private boolean is_lasted_remark; // 是否是最新回复
        BulletinInfo info;
        private StringBuilder sb;

        public MyHandler() {
            info = new BulletinInfo();

            sb = new StringBuilder();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            if ("lasted_remark".equals(localName)) {
                is_lasted_remark = true;
            }

        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // One element's text may arrive in several chunks, so it is appended here and only
            // read at the closing tag.
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            // Cleared before the field checks, so the lasted_remark closing tag itself falls to
            // the bulletin branch, where no name matches.
            if ("lasted_remark".equals(localName)) {
                is_lasted_remark = false;
            }

            if (is_lasted_remark) {
                if ("id".equals(localName)) {
                    // Writes into info.remark and its user without creating them, so BulletinInfo
                    // must already supply these objects.
                    info.remark.id = sb.toString().trim();
                } else if ("user_id".equals(localName)) {
                    info.remark.user.userid = sb.toString().trim();
                } else if ("user_name".equals(localName)) {
                    info.remark.user.username = sb.toString().trim();
                } else if ("user_image_url".equals(localName)) {
                    info.remark.user.image = sb.toString().trim();
                } else if ("info".equals(localName)) {
                    info.remark.info = sb.toString().trim();
                } else if ("created_at".equals(localName)) {
                    info.remark.createdAt = sb.toString().trim();
                }

            }

            if (!is_lasted_remark) {
                if ("id".equals(localName)) {
                    info.id = sb.toString().trim();
                } else if ("name".equals(localName)) {
                    info.name = sb.toString().trim();
                } else if ("info".equals(localName)) {
                    info.info = sb.toString().trim();
                } else if ("image_url".equals(localName)) {
                    info.image_url = sb.toString().trim();
                } else if ("is_recommended".equals(localName)) {
                    info.is_recommended = sb.toString().trim();
                } else if ("created_at".equals(localName)) {
                    info.created_at = sb.toString().trim();
                } else if ("reply_counts".equals(localName)) {
                    info.reply_counts = sb.toString().trim();
                }
            }

            // Reset after every closing tag; a parent with children therefore only sees text that
            // follows its last child.
            sb.setLength(0);
        }

        @Override
        public BulletinInfo getParseredData() {
            return info;
        }
    }

}
