/*
 * Describes a fixed banner request: the request body never changes, and replies go to a generic
 * XML handler that builds BannerInfo items from banner elements.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BannerInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

/**
 * 首页banner
 */
public class GetBannersTask implements IHttpTask {

    @Override
    public String getLabel() {
        return "get_banners_v_3_0";
    }

    @Override
    public void setParams(Object o) {

    }

    @Override
    public AbsHandler getParser() {
        return new SimpleXMLHandler<BannerInfo>(BannerInfo.class, true, "banner");
    }

    @Override
    public String getSubUrl() {
        return "<i n='get_banners' v='3.0'></i>";
    }

}
