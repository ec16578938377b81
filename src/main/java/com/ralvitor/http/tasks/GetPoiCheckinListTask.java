/*
 * Builds the request for one page of check-ins at a POI. setParams stores a GetCheckinListParam,
 * getSubUrl formats its start and poi_id into an XML call element, and getParser returns a new
 * GetPoiCheckinParser for the reply.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.GetCheckinListParam;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetPoiCheckinParser;

public class GetPoiCheckinListTask implements IHttpTask<GetCheckinListParam> {

    private GetCheckinListParam param;

    @Override
    public String getLabel() {
        // The label is the call name plus its version with the dot turned into underscores, so
        // v='3.0' becomes _v_3_0.
        return "get_check_ins_by_poi_id_v_3_0";
    }

    @Override
    public String getSubUrl() {
        // The page size is fixed at 10 and only the offset comes from param, so param must be set
        // first or this throws a NullPointerException.
        return String.format("<i n='get_check_ins_by_poi_id' v='3.0' start='%s' num='%s'><poi_id>%s</poi_id></i>",
                param.start,
                10,
                param.poi_id);
    }

    @Override
    public AbsHandler<?> getParser() {
        return new GetPoiCheckinParser();
    }

    @Override
    public void setParams(GetCheckinListParam t) {
        param = t;
    }
}
