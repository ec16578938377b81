/*
 * Sends the two ad requests, a paged list and a single ad's detail, through the shared HTTP task
 * factory. Each static method builds a task from a numeric id, sets its parameters, and wraps the
 * caller's callback in SingleTaskHttp so the result arrives already typed.
 */
package com.ralvitor.logic.ad;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.AdDetailInfo;
import com.ralvitor.http.info.AdInfo;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

/**
 * 广告
 */
public class AdLogic {
        
        /**
         * 获取广告
         *@param start
         *@param pageSize
         *@param callback
         */
        public static void getAd(int start,int pageSize, final IDataCallback<BaseListInfo<AdInfo>> callback){
                IHttpTask task = HttpTaskFactory.getFactory().createTask(4114);
                // Offset and page size are sent as decimal strings in that order, e.g. start 20
                // and pageSize 10 give {"20","10"}.
                String[] str = new String[]{start+"",pageSize+""};
                task.setParams(str);
                HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp<BaseListInfo<AdInfo>>(callback),task);
        }
        
        /**
         * 获取广告详情
         *@param id
         *@param callback
         */
        public static void getAdDetail(String id,final IDataCallback<AdDetailInfo> callback){
                IHttpTask task = HttpTaskFactory.getFactory().createTask(4153);
                task.setParams(id);
                HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp<AdDetailInfo>(callback),task);
                
        }
        
}
