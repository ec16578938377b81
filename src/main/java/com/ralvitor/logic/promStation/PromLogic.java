/*
 * Sends promotion and credit-card requests through the shared HttpTaskFactory. Each method creates
 * a task by numeric code and casts it to its concrete task class. It sets parameters and sends it
 * with an anonymous IHttpCallback that reads the first handler and passes one field of it to the
 * caller's IDataCallback. A null or empty handler array, or a null first handler, becomes an
 * onError call with a fixed network-failure message. Server errors are forwarded unchanged.
 * getPromDetailPL and getPromDetail build the same task and differ only in the factory send
 * method.
 */
package com.ralvitor.logic.promStation;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.info.CreditCardInfo;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.http.parsers.GetMyCreditCardHandler;
import com.ralvitor.http.parsers.GetPromDetailHandler;
import com.ralvitor.http.parsers.GetPromListByPoiHandler;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.http.parsers.SearchPromsHandler;
import com.ralvitor.http.tasks.EditCreditCardTask;
import com.ralvitor.http.tasks.GetMyCreditCardTask;
import com.ralvitor.http.tasks.GetPromDetailTask;
import com.ralvitor.http.tasks.GetPromListByPoiTask;
import com.ralvitor.http.tasks.SearchPromsTask;
import com.ralvitor.http.tasks.ShareTask;
import com.ralvitor.logic.IDataCallback;

import java.util.ArrayList;

public class PromLogic {
	/**
	 * Fetched once per instance and used by every method.
	 */
	private HttpTaskFactory factory = HttpTaskFactory.getFactory();

	public void getCardList(final IDataCallback<ArrayList<CreditCardInfo>> dataCallback) {
		// The cast expects createTask(15728676) to return a GetMyCreditCardTask; otherwise
		// ClassCastException is thrown before sending.
		GetMyCreditCardTask simpleTask = (GetMyCreditCardTask) factory
				.createTask(15728676);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				// This guard appears in every method here; calling onError routes through the
				// anonymous class, which then calls the caller's callback.
				if (taskHandlers == null || taskHandlers.length <= 0 || taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
				} else {
					dataCallback.onGetData(((GetMyCreditCardHandler) taskHandlers[0]).list);
				}
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	public void editCardList(String ids, final IDataCallback<String> dataCallback) {
		EditCreditCardTask simpleTask = (EditCreditCardTask) factory
				.createTask(15728677);
		// All ids go in one string, wrapped in a single-element array, as the caller formatted
		// them.
		simpleTask.setParams(new String[]{ids});
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length <= 0 || taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
				} else {
					// The caller receives only the handler's desc text, not the handler itself.
					dataCallback.onGetData(((ResultHandler) taskHandlers[0]).desc);
				}
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}
	
	public void getPromDetailPL(String poiId, final IDataCallback<PromInfo> dataCallback) {
		GetPromDetailTask simpleTask = (GetPromDetailTask) factory
				.createTask(15728665);
		simpleTask.setParams(poiId);
		// The special send path takes a null middle argument; apart from that, handling matches
		// getPromDetail.
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length <= 0 || taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
				} else {
					dataCallback.onGetData(((GetPromDetailHandler) taskHandlers[0]).info);
				}
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, null, simpleTask);
	}

	public void getPromDetail(String poiId, final IDataCallback<PromInfo> dataCallback) {
		GetPromDetailTask simpleTask = (GetPromDetailTask) factory
				.createTask(15728665);
		simpleTask.setParams(poiId);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length <= 0 || taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
				} else {
					dataCallback.onGetData(((GetPromDetailHandler) taskHandlers[0]).info);
				}
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	public void getPromListByPoi(String poiId, final IDataCallback<ArrayList<PromInfo>> dataCallback, int start) {
		GetPromListByPoiTask simpleTask = (GetPromListByPoiTask) factory
				.createTask(15728669);
		simpleTask.setParams(poiId);
		// The paging offset is set through setStart, separately from the poi id.
		simpleTask.setStart(start);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length <= 0 || taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
				} else {
					dataCallback.onGetData(((GetPromListByPoiHandler) taskHandlers[0]).list);
				}
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	public void sharePromWithWeiBo(String sns, String promId, final IDataCallback<String> callback) {
		ShareTask simpleTask = (ShareTask) factory.createTask(4135);
		ShareParam param = new ShareParam();
		// The fixed table name marks the shared item as a promotion row, with tab_id naming which
		// one; sns is passed on as given.
		param.tab_name = "biz_base_promotions";
		param.tab_id = promId;
		param.sns_names = sns;
		simpleTask.setParams(param);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length <= 0 || taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
				} else {
					// Here the first handler entry itself is cast to String, unlike the other
					// methods, which read a field off a handler object.
					callback.onGetData((String) (taskHandlers[0]));
				}
			}

			@Override
			public void onError(String reason) {
				callback.onError(reason);
			}
		}, simpleTask);
	}

	public void searchProms(PromSerarchConditions conditions, final IDataCallback<ArrayList<PromInfo>> dataCallback) {
		SearchPromsTask simpleTask = (SearchPromsTask) factory.createTask(15728675);
		// The whole conditions object is passed, so paging is carried by its start and num fields.
		simpleTask.setParams(conditions);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length <= 0 || taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
				} else {
					dataCallback.onGetData(((SearchPromsHandler) taskHandlers[0]).list);
				}
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}
}
