/*
 * Pages through the replies to one remark. setParams takes the remark id and setStart the offset;
 * getSubUrl builds a remark_id request with ten replies per page for the held handler to parse.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;

public class GetGoodsRemarkRepliesTask implements IHttpTask<String> {
    private GetGoodsRemarkRepliesHandler handler = new GetGoodsRemarkRepliesHandler();
    private int start = 0;
    private int num = 10;
    /**
     * Empty until setParams runs, which sends an empty remark_id element.
     */
    private String remarkId = "";
    
    /**
     * Offset into the reply list. Start 0 is the first page and 10 the second.
     */
    public void setStart(int start) {
        this.start = start;
    }

    @Override
    public String getLabel() {
        return "get_goods_replies_by_remark_id_v_3_0";
    }

    @Override
    public AbsHandler<?> getParser() {
        return handler;
    }

    @Override
    public String getSubUrl() {
        return "<i n='get_goods_replies_by_remark_id' v='3.0' start='" + start + "' num='" +num+ "'>"
        + "<remark_id>" + remarkId + "</remark_id></i>";
    }


    @Override
    public void setParams(String param) {
        remarkId = param;
    }

}
