/*
 * Builds the request for the cities under one parent id and returns a GetCityListParser for the
 * reply. One parser is made in the constructor, and every getParser call on this task returns that
 * same instance.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.GetCityListParser;

public class GetCityListTask implements IHttpTask<String> {

    private String pid;
    private GetCityListParser parser;

    public GetCityListTask() {
        parser = new GetCityListParser();
    }

    @Override
    public String getLabel() {

        return "get_cities_v_3_0";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#setParams(java.lang.Object)
     */
    @Override
    public void setParams(String o) {
        pid = o;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getParser()
     */
    @Override
    public AbsHandler getParser() {
        return parser;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvitor.http.IHttpTask#getSubUrl()
     */
    @Override
    public String getSubUrl() {
        // Asks for up to 100 cities from offset 0; a pid of 12 gives a parent_id of 12.
        return "<i n='get_cities' v='3.0' start='0' num='100'><parent_id>"
                + pid + "</parent_id></i>";
    }

}
