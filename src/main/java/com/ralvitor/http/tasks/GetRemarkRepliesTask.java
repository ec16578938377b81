/*
 * Requests one page of replies to a remark and parses each remark element into a PoiRemarkInfo.
 * setParams takes a String[] holding the offset, then the remark id.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 
 * @category 获取点评回复评论（回复别人的评论）
 *
 */
public class GetRemarkRepliesTask implements IHttpTask<String[]> {

    private String[] args;

    @Override
    public String getLabel() {
        return "get_replies_by_remark_id_v_3_0";
    }

    @Override
    public String getSubUrl() {
        // For {"0", "42"} this gives start='0' num='10' with remark_id 42; an array with fewer
        // than two entries throws ArrayIndexOutOfBoundsException.
        return String.format("<i n='get_replies_by_remark_id' v='3.0' start='%s' num='10'><remark_id>%s</remark_id></i>",
                args[0], args[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AbsHandler<?> getParser() {
        // Unlike the other remark tasks, this one also passes a second tag name, remarks, to the
        // handler.
        return new SimpleXMLHandler<PoiRemarkInfo>(PoiRemarkInfo.class, true, "remark", "remarks");
    }

    @Override
    public void setParams(String[] t) {
        args = t;
    }


}
