/*
 * Requests one page of remarks for a POI and parses each remark element into a PoiRemarkInfo
 * through SimpleXMLHandler. The String[] from setParams supplies the page offset and the POI id.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class GetPoiRemarksTask implements IHttpTask<String[]> {

    private String[] args;

    @Override
    public String getLabel() {
        return "get_remarks_by_poi_id_v_3_0";
    }

    @Override
    public String getSubUrl() {
        // args[0] is the start offset and args[1] the POI id; for {"20", "7"} this yields
        // start='20' num='10' with poi_id 7. An array with fewer than two entries throws
        // ArrayIndexOutOfBoundsException.
        return String.format("<i n='get_remarks_by_poi_id' v='3.0' start='%s' num='10'><poi_id>%s</poi_id></i>",
                args[0], args[1]);
    }

    @Override
    public AbsHandler<?> getParser() {
        return new SimpleXMLHandler<PoiRemarkInfo>(PoiRemarkInfo.class, true, "remark");
    }

    @Override
    public void setParams(String[] t) {
        args = t;
    }


}
