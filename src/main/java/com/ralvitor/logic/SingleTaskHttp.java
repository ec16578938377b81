/*
 * Adapts the raw IHttpCallback to a typed IDataCallback. A result array must hold exactly one
 * non-null element, which is cast to T and passed on; any other result is reported through onError
 * with a fixed failure message.
 */
package com.ralvitor.logic;

import com.ralvitor.http.IHttpCallback;

public class SingleTaskHttp<T> implements IHttpCallback {

	private IDataCallback<T> cb;

	public SingleTaskHttp(IDataCallback<T> callback) {
		this.cb = callback;
	}

	@Override
	public void onError(String msg) {
		cb.onError(msg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onGetData(Object[] result) {
		if (result == null || result.length != 1 || result[0] == null) {
			onError("获取数据失败，请检查网络状态。");
		} else {
			cb.onGetData((T) result[0]);
		}

	}

}
