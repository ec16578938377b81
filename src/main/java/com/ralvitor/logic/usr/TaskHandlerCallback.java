/*
 * Adapts an IHttpCallback to an IDataCallback<AbsTaskHandler>: it casts the first handler to
 * AbsTaskHandler and forwards it, and it passes error messages straight through.
 */
package com.ralvitor.logic.usr;

import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.logic.IDataCallback;

/**
 * 解析AbsTaskHandler的回调实现
 */
public class TaskHandlerCallback implements IHttpCallback{
    private IDataCallback<AbsTaskHandler> callBack;
    public TaskHandlerCallback(IDataCallback<AbsTaskHandler> callBack){
        this.callBack = callBack;
    }
    @Override
    public void onGetData(Object[] handlers) {
        // A null or empty array, or a null first element, produces no callback at all.
        if(null != handlers 
                && handlers.length > 0 
                && handlers[0] != null){
            callBack.onGetData((AbsTaskHandler) handlers[0]);
        }
    }
    
    @Override
    public void onError(String msg) {
        callBack.onError(msg);
        
    }
}
