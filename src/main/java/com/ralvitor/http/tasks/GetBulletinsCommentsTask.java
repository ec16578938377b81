/*
 * Builds a paged request for the remarks on one bulletin and parses the XML reply into a list of
 * RemarkInfo. The bulletin id comes from setParams and the offset from setStart, with the page
 * size fixed at 10. The handler starts a new RemarkInfo at each remark opening tag, fills its
 * fields and its user as child tags close, and adds it to the list when the remark closes.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetBulletinsCommentsTask implements IHttpTask<String> {
    /**
     * Bulletin id; stays empty if setParams is never called, which gives an empty bulletin_id
     * element.
     */
    private String goodsId = "";

    private int start = 0;

    private int num = 10;

    /**
     * Offset of the first remark; with num at 10, start 20 asks for the third page.
     */
    public void setStart(int start) {
        this.start = start;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getLabel()
     */
    @Override
    public String getLabel() {
        return "get_remarks_by_bulletin_id_v_3_0";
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
            // For goodsId 5 and start 0 this yields start='0' num='10' around a bulletin_id of 5.
            return "<i n='get_remarks_by_bulletin_id' v='3.0' start='" + start + "' num='" + num + "'>"
                + "<bulletin_id>" + goodsId + "</bulletin_id></i>";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#setParams(java.lang.Object)
     */
    @Override
    public void setParams(String o) {
        this.goodsId = o;
    }

    /**
     * Inner and non-static, so each handler is tied to the task instance whose getParser created
     * it.
     */
    public class MyHandler extends AbsTaskHandler {

        /**
         * Starts with an instance so fields closed before the first remark tag have somewhere to
         * go; such values never reach the list.
         */
        private RemarkInfo remarkInfo = new RemarkInfo();

        public ArrayList<RemarkInfo> list = new ArrayList<RemarkInfo>();

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            if ("remark".equals(localName)) {
                remarkInfo = new RemarkInfo();
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            if ("remark".equals(localName)) {
                // Adds the object filled so far; the next remark opening tag replaces it rather
                // than clearing it, so list entries stay distinct.
                list.add(remarkInfo);
            } else if ("id".equals(localName)) {
                remarkInfo.id = getBuffer();
            } else if ("info".equals(localName)) {
                remarkInfo.info = getBuffer();
            } else if ("image_url".equals(localName)) {
                remarkInfo.img = getBuffer();
            } else if ("created_at".equals(localName)) {
                remarkInfo.createdAt = getBuffer();
            } else if ("reply_counts".equals(localName)) {
                remarkInfo.replyNum = getBuffer();
            }

            if ("user_id".equals(localName)) {
                remarkInfo.user.userid = buffer.toString().trim();
            } else if ("user_name".equals(localName)) {
                remarkInfo.user.username = buffer.toString().trim();
            } else if ("user_image_url".equals(localName)) {
                remarkInfo.user.image = getBuffer();
            }
            // Runs only after this element's text has been read above.
            super.endElement(uri, localName, qName);
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
        }
    }

}
