/*
 * Requests pushes for a POI since a given time and parses each push element into a PushInfo. The
 * String[] from setParams is passed straight to String.format as its arguments.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PushInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class GetPushesTask implements IHttpTask<String[]> {
    private String[] args;

    @Override
    public String getLabel() {
        return "get_pushes_v_3_0";
    }

    @Override
    public String getSubUrl() {
        // args[0] fills poi_id and args[1] push_time; there is no start or num attribute here, so
        // no paging is requested.
        return String.format("<i n='get_pushes' v='3.0'><poi_id>%s</poi_id><push_time>%s</push_time></i>",
                args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AbsHandler<?> getParser() {
        return new SimpleXMLHandler<PushInfo>(PushInfo.class, false, "push");
    }

    @Override
    public void setParams(String[] t) {
    	args = t;
    }
}
