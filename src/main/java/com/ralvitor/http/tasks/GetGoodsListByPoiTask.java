/*
 * Lists goods for a place in pages. The place id comes from setParams and the offset from
 * setStart; getSubUrl writes both into the request with a page size of 10.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetGoodsListByPoiidHandler;

public class GetGoodsListByPoiTask implements IHttpTask<String> {
    private GetGoodsListByPoiidHandler handler = new GetGoodsListByPoiidHandler();
    /**
     * Default place id, sent as it stands when setParams is never called.
     */
    private String poiId = "40641";
    private int start = 0;
    private int num = 10;
    
    /**
     * Offset, not page number: the second page is start 10.
     */
    public void setStart(int start) {
        this.start = start;
    }

    @Override
    public String getLabel() {
        return "get_goodses_by_poi_id_v_3_0";
    }

    @Override
    public AbsHandler<?> getParser() {
        return handler;
    }

    @Override
    public String getSubUrl() {
        return "<i n='get_goodses_by_poi_id' v='3.0' start='" + start + "' num='"
                + num + "'><poi_id>" + poiId + "</poi_id></i>";
    }


    @Override
    public void setParams(String param) {
        poiId = param;
    }

}
