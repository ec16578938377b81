/*
 * Requests one page of POI remarks by a user and parses each remark element into a PoiRemarkInfo.
 * The handler setup matches the goods remark task, but the call name differs, and the String[]
 * from setParams supplies the offset and user id.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 
 * @category 获取用户的点评列表（包含好友和自己）
 *
 */
public class GetUserPoiRemarksTask implements IHttpTask<String[]> {

    private String[] args;

    @Override
    public String getLabel() {
        return "get_poi_remarks_by_user_id_v_3_0";
    }

    @Override
    public String getSubUrl() {
        // Passing args as the varargs array means args[0] fills start and args[1] user_id; for
        // {"0", "8"} the element reads start='0' num='10' with user_id 8.
        return String.format("<i n='get_poi_remarks_by_user_id' v='3.0' start='%s' num='10'><user_id>%s</user_id></i>",
                args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AbsHandler<?> getParser() {
        return new SimpleXMLHandler<PoiRemarkInfo>(PoiRemarkInfo.class,
                true, "remark");
    }

    @Override
    public void setParams(String[] t) {
        args = t;
    }

}
