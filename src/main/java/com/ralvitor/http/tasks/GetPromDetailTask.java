/*
 * Requests the detail of one promotion. setParams stores an id string that getSubUrl wraps in an
 * id element, and the same GetPromDetailHandler instance parses every reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetPromDetailHandler;

public class GetPromDetailTask implements IHttpTask<String> {

    private GetPromDetailHandler handler = new GetPromDetailHandler();

    /**
     * Starts empty, so calling getSubUrl before setParams sends an empty id element rather than
     * failing.
     */
    private String poiId = "";


    @Override
    public String getLabel() {
        return "get_promotion_detail_v_3_0";
    }

    @Override
    public String getSubUrl() {
        return "<i n='get_promotion_detail' v='3.0'><id>" +
                poiId +
                "</id></i>";
    }

    @Override
    public AbsHandler<?> getParser() {
        return handler;
    }

    @Override
    public void setParams(String t) {
        poiId = t;
    }
}
