/*
 * Requests one page of fresh news posted by a user, 10 at a time, and parses each fresh_news
 * element into a FreshNewsInfo. The String[] from setParams supplies the offset, then the user id.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class GetUserFreshNewsTask implements IHttpTask<String[]> {
    private String[] args;

    @Override
    public String getLabel() {
        return "get_fresh_newses_by_user_id_v_3_0";
    }

    @Override
    public String getSubUrl() {
        // For {"10", "3"} this gives start='10' num='10' with user_id 3, the second page; fewer
        // than two entries throws ArrayIndexOutOfBoundsException.
        return String.format("<i n='get_fresh_newses_by_user_id' v='3.0' start='%s' num='10'>" 
                + "<user_id>%s</user_id>"
                + "</i>",
                args[0], args[1]); 
    }

    @Override
    public AbsHandler<?> getParser() {
        return new SimpleXMLHandler<FreshNewsInfo>(FreshNewsInfo.class, true, "fresh_news");
    }

    @Override
    public void setParams(String[] t) {
        args = t;
    }

}
