/*
 * Runs one HTTP task by numeric id and forwards its parsed handler to an IDataCallback. doLogic
 * and each constructor repeat the same steps: create the task from the shared factory, set its
 * parameters, send it, then relay either the first result element or the error message. The
 * constructors send the request while the object is being built, so constructing one starts
 * network work.
 */
package com.ralvitor.logic;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.params.AbsParams;
import com.ralvitor.http.parsers.AbsTaskHandler;

public class AbsLogic
{
	public AbsLogic()
	{
	}

	protected void doLogic(Object params,final IDataCallback<AbsTaskHandler> dataCallback,int taskName)
	{
		HttpTaskFactory f = HttpTaskFactory.getFactory();
		IHttpTask v = f.createTask(taskName);
		v.setParams(params);
		f.sendRequest(new IHttpCallback()
		{
			@Override
			public void onGetData(Object[] data)
			{
				// Null, empty or null-first results are dropped without notice: neither onGetData
				// nor onError reaches the caller then.
				if (data != null && data.length > 0 && data[0] != null)
				{
					dataCallback.onGetData((AbsTaskHandler) data[0]);
				}
			}

			@Override
			public void onError(String errorMsg)
			{
				dataCallback.onError(errorMsg);
			}
		}, v);
	}

	public AbsLogic(Object[] params,final IDataCallback<AbsTaskHandler> dataCallback,int taskName)
	{
		HttpTaskFactory f = HttpTaskFactory.getFactory();
		IHttpTask v = f.createTask(taskName);
		// The whole array is passed to setParams as a single object, not spread over separate
		// calls.
		v.setParams(params);
		f.sendRequest(new IHttpCallback()
		{
			@Override
			public void onGetData(Object[] data)
			{
				if (data != null && data.length > 0 && data[0] != null)
				{
					dataCallback.onGetData((AbsTaskHandler) data[0]);
				}
			}

			@Override
			public void onError(String errorMsg)
			{
				dataCallback.onError(errorMsg);
			}
		}, v);
	}

	public AbsLogic(AbsParams params,final IDataCallback<AbsTaskHandler> dataCallback,int taskName)
	{
		HttpTaskFactory f = HttpTaskFactory.getFactory();
		IHttpTask v = f.createTask(taskName);
		v.setParams(params);
		f.sendRequest(new IHttpCallback()
		{
			@Override
			public void onGetData(Object[] data)
			{
				if (data != null && data.length > 0 && data[0] != null)
				{
					dataCallback.onGetData((AbsTaskHandler) data[0]);
				}
			}

			@Override
			public void onError(String errorMsg)
			{
				dataCallback.onError(errorMsg);
			}
		}, v);
	}
}
