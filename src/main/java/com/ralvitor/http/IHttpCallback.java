/*
 * Callback for a request: onGetData receives the parsed results, and onError receives a message.
 */
package com.ralvitor.http;

/**
 * 请求回调: data 为每个任务解析后的结果(按任务顺序)
 */
public interface IHttpCallback {

	public void onGetData(Object[] data);

	public void onError(String msg);
}
