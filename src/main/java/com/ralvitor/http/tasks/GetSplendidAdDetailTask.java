/*
 * Requests the detail of one splendid ad by id and parses the reply into an AdDetailInfo.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.AdDetailInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 精彩活动详情
 */
public class GetSplendidAdDetailTask implements IHttpTask<String> {

    private String id = "";

    @Override
    public String getLabel() {
        return "get_splendid_ad_detail_v_3_0";
    }

    @Override
    public String getSubUrl() {
        // Offset and count are fixed at 0 and 9; only the id varies, and it stays empty until
        // setParams runs.
        return "<i n='get_splendid_ad_detail' v='3.0' start='0' num='9'><id>" +
                id +
                "</id></i>";
    }

    @SuppressWarnings("unchecked")
    @Override
    public AbsHandler<?> getParser() {
        // The element name given to the handler is the same text that getLabel returns.
        return new SimpleXMLHandler<AdDetailInfo>((Class<AdDetailInfo>) AdDetailInfo.class, false, "get_splendid_ad_detail_v_3_0");
    }

    @Override
    public void setParams(String t) {
        id = t;
    }
}
