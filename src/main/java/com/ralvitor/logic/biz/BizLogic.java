/*
 * Requests promotion lists and promotion details through the shared HTTP task factory. Both
 * methods create a task, set its parameters, then send it with an anonymous IHttpCallback that
 * casts the first result element and forwards errors unchanged.
 */
package com.ralvitor.logic.biz;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.parsers.AbsTaskHandler;
import com.ralvitor.http.tasks.GetPromTask;
import com.ralvitor.logic.IDataCallback;

/**
 * 优惠
 */
public class BizLogic {

	public void getPromList(String[] args, final IDataCallback<BaseListInfo<PromInfo>> dataCallback) {
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		IHttpTask getPronListTask = factory.createTask(15728647);
		getPronListTask.setParams(args);
		factory.sendRequest(new IHttpCallback() {

			@Override
			public void onGetData(Object[] data) {
				// If data or its first element is null, this returns without calling either
				// callback method, so the caller gets no reply for that request.
				if (data == null || data.length < 0 || data[0] == null)
					return;

				// Generic types are erased at runtime, so this cast checks only BaseListInfo; a
				// wrong element type would surface later, where the list is read.
				BaseListInfo<PromInfo> info = (BaseListInfo<PromInfo>) data[0];
				// 执行
				dataCallback.onGetData(info);
			}

			@Override
			public void onError(String reason) {
				// 执行
				dataCallback.onError(reason);
			}
		}, getPronListTask);
	}

	/**
	 * 获取优惠活动详情
	 * 
	 * @param pid
	 *            优惠活动id
	 */
	public void getPromDetail(String pid, final IDataCallback<AbsTaskHandler> callback) {
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		GetPromTask getPromTask = new GetPromTask();
		getPromTask.setParams(new Object[] { pid });
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] data) {
				callback.onGetData((AbsTaskHandler) data[0]);
			}

			@Override
			public void onError(String reason) {
				callback.onError(reason);
			}
		}, getPromTask);
	}

}
