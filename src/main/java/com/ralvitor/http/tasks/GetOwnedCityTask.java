/*
 * Requests the owned city with no parameters and parses the reply with one GetOwnedCityParser held
 * for the task's life. The task implements the raw IHttpTask, so setParams takes any Object and
 * ignores it.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetOwnedCityParser;

public class GetOwnedCityTask implements IHttpTask {
    private GetOwnedCityParser parser = new GetOwnedCityParser();
    @Override
    public String getLabel() {
        return "get_owned_city_v_3_0";
    }

    @Override
    public AbsHandler<?> getParser() {
        return parser;
    }

    @Override
    public String getSubUrl() {
        return "<i n='get_owned_city' v='3.0'></i>";
    }

    @Override
    public void setParams(Object params) {

    }

}
