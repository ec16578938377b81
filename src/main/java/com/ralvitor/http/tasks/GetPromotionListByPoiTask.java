/*
 * Requests a list of promotions for a POI, always the first 10 from offset 0. The reply is parsed
 * with the same GetPromDetailHandler type used for single promotion details.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetPromDetailHandler;

/**
 * 根据POI ID 查询档期列表
 *
 */
public class GetPromotionListByPoiTask implements IHttpTask<String> {

    private GetPromDetailHandler handler = new GetPromDetailHandler();

    /**
     * Empty until setParams runs, so an early getSubUrl sends an empty poi_id.
     */
    private String poiId = "";

    @Override
    public String getLabel() {
        return "get_promotion_list_by_poi_id_v_3_0";
    }

    @Override
    public String getSubUrl() {
        return "<i n='get_promotion_list_by_poi_id' v='3.0' start='0' num='10'><poi_id>" +
                poiId +
                "</poi_id></i>";
    }

    @Override
    public AbsHandler<?> getParser() {
        // Each call returns the one handler created with the task.
        return handler;
    }

    @Override
    public void setParams(String t) {
        poiId = t;
    }
}
