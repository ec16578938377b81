/*
 * Receives either a typed result or an error message from an asynchronous request.
 */
package com.ralvitor.logic;

public interface IDataCallback<T>
{
	public void onGetData(T data);

	public void onError(String error);
}
