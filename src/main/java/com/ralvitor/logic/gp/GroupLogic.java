/*
 * Sends group-related requests asynchronously: group members, public and own messages, replies,
 * letters and letter details, the user's groups, joining, leaving, location checks and letter
 * deletion. Most methods get a task from the shared HttpTaskFactory by numeric type code, cast it
 * to the expected task class, set its parameters and send it with an anonymous callback. When the
 * response arrives, that callback reads the first handler in the returned array and passes its
 * parsed list, Boolean result or description string to the caller's IDataCallback. A null array or
 * null first handler is reported through onError instead. Apart from the factory reference, no
 * state is kept between calls.
 */
package com.ralvitor.logic.gp;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.FreshNewsInfo;
import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.info.GpUserInfo;
import com.ralvitor.http.params.GetGpLetterDetailParam;
import com.ralvitor.http.params.GetGpMsgParam;
import com.ralvitor.http.params.GetGpUsersParam;
import com.ralvitor.http.params.GetMyGpLetterParam;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.http.tasks.DelGpLetterTask;
import com.ralvitor.http.tasks.ExitGroupTask;
import com.ralvitor.http.tasks.GetFreshNewsRepliesTask;
import com.ralvitor.http.tasks.GetGpLetterDetailTask;
import com.ralvitor.http.tasks.GetGpLetterTask;
import com.ralvitor.http.tasks.GetGpMyMsgTask;
import com.ralvitor.http.tasks.GetGpPublicMsgTask;
import com.ralvitor.http.tasks.GetGpUsersTask;
import com.ralvitor.http.tasks.GetMyGroupsTask;
import com.ralvitor.http.tasks.GroupCheckingTask;
import com.ralvitor.http.tasks.JoinGroupTask;
import com.ralvitor.http.tasks.LeaveGpMsgTask;
import com.ralvitor.http.tasks.SendGpLettersTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.fam.Page;

import java.util.ArrayList;

public class GroupLogic {
	/**
	 * The factory obtained in the constructor both creates tasks from type codes and dispatches
	 * them, so every request method depends on it.
	 */
	private HttpTaskFactory factory;

	public GroupLogic() {
		factory = HttpTaskFactory.getFactory();
	}

	public void getGpUsers(GetGpUsersParam param,
			final IDataCallback<ArrayList<GpUserInfo>> dataCallback) {
		// The cast assumes this type code produces a GetGpUsersTask; a mismatch would throw
		// ClassCastException before any request is sent.
		GetGpUsersTask simpleTask = (GetGpUsersTask) factory
				.createTask(15728682);
		simpleTask.setParams(param);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				// A missing handler array or first handler is treated as a network failure and
				// goes through this callback's own onError. The caller then gets the fixed message
				// asking the user to check the network.
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				// Only the first handler is read; its list field carries the parsed members.
				dataCallback
						.onGetData(((GetGpUsersTask.GpUsersHandler) taskHandlers[0]).list);
			}

			@Override
			public void onError(String reason) {
				// Error text from the request layer reaches the caller unchanged.
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	public void getMsgs(GetGpMsgParam param,
			final IDataCallback<ArrayList<GpMsgInfo>> dataCallback) {
		// Follows the same pattern as getGpUsers, but for the group's public messages and with a
		// different type code.
		GetGpPublicMsgTask simpleTask = (GetGpPublicMsgTask) factory
				.createTask(15728683);
		simpleTask.setParams(param);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((GetGpPublicMsgTask.GetGpMsgHandler) taskHandlers[0]).list);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	/**
	 * Parameters are passed by position in a two-element string array, start offset first and then
	 * id; for example, start 20 with id "abc" becomes {"20", "abc"}. Result handling is delegated
	 * to a SingleTaskHttp wrapped around the caller's callback instead of an inline callback.
	 */
	public void getGpMsgReplies(int start, String id,
			final IDataCallback<BaseListInfo<FreshNewsInfo>> callback) {
		GetFreshNewsRepliesTask task = (GetFreshNewsRepliesTask) factory
				.createTask(4146);
		task.setParams(new String[] { start + "", id });
		factory.sendRequest(new SingleTaskHttp(
				callback), task);
	}

	/**
	 * Takes the same GetGpMsgParam as getMsgs; only the task type code differs.
	 */
	public void getMyMsgs(GetGpMsgParam param,
			final IDataCallback<ArrayList<GpMsgInfo>> dataCallback) {
		GetGpMyMsgTask simpleTask = (GetGpMyMsgTask) factory
				.createTask(15728684);
		simpleTask.setParams(param);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((GetGpPublicMsgTask.GetGpMsgHandler) taskHandlers[0]).list);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	/**
	 * Only the server's desc string is delivered, so the caller must interpret it to tell success
	 * from failure.
	 */
	public void sendGpMsg(GpLetterParam params,
			final IDataCallback<String> dataCallback) {
		SendGpLettersTask simpleTask = (SendGpLettersTask) factory
				.createTask(15728685);
		simpleTask.setParams(params);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((ResultHandler) taskHandlers[0]).desc);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	/**
	 * Unlike the other methods, this passes filepath to sendRequest between the callback and the
	 * task. The caller receives a ResultInfo holding both desc and id as parsed by
	 * LeaveGpMsgHandler.
	 */
	public void leaveMsg(LeaveGpMsgParam params,
			final IDataCallback<ResultInfo> dataCallback, final String filepath) {
		LeaveGpMsgTask simpleTask = (LeaveGpMsgTask) factory
				.createTask(15728686);
		simpleTask.setParams(params);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				// resInfo is set when the handler is constructed, so the caller gets an object
				// even if the response lacked desc or id; those fields then stay empty strings.
				dataCallback
						.onGetData(((LeaveGpMsgHandler) taskHandlers[0]).resInfo);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, filepath, simpleTask);
	}

	public void getMyLetters(GetMyGpLetterParam param,
			final IDataCallback<ArrayList<GetGpLetterTask.GpLetterInfo>> dataCallback) {
		// The caller receives the handler's list of GpLetterInfo items.
		GetGpLetterTask simpleTask = (GetGpLetterTask) factory
				.createTask(15728688);
		simpleTask.setParams(param);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((GetGpLetterTask.GetGpLetterHandler) taskHandlers[0]).list);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	public void getGpLetterDetail(GetGpLetterDetailParam param,
			final IDataCallback<ArrayList<GetGpLetterTask.GpLetterInfo>> dataCallback) {
		// Returns a list, read through GetGpLetterTask's handler type, so its items have the same
		// type as the ones getMyLetters returns.
		GetGpLetterDetailTask simpleTask = (GetGpLetterDetailTask) factory
				.createTask(15728689);
		simpleTask.setParams(param);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((GetGpLetterTask.GetGpLetterHandler) taskHandlers[0]).list);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	public void getMyGroups(Page param,
			final IDataCallback<ArrayList<GetMyGroupsTask.ClientInfo>> dataCallback) {
		// The Page parameter selects which page of the user's groups is fetched.
		GetMyGroupsTask simpleTask = (GetMyGroupsTask) factory
				.createTask(15728690);
		simpleTask.setParams(param);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((GetMyGroupsTask.GetMyGroupsHandler) taskHandlers[0]).list);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	public void exitGroup(String groupId,
			final IDataCallback<String> dataCallback) {
		// exitGroup, JoinGroup and delLetter each take one id string and report back only the
		// ResultHandler desc.
		ExitGroupTask simpleTask = (ExitGroupTask) factory
				.createTask(15728691);
		simpleTask.setParams(groupId);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((ResultHandler) taskHandlers[0]).desc);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	public void JoinGroup(String groupId,
			final IDataCallback<String> dataCallback) {
		JoinGroupTask simpleTask = (JoinGroupTask) factory
				.createTask(15728692);
		simpleTask.setParams(groupId);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((ResultHandler) taskHandlers[0]).desc);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}

	public void groupCheck(String poiId, final IDataCallback<Boolean> dataCallback) {
		// The task is given a location id, and the caller receives the Boolean result field from
		// GroupCheckingTask's LocalHandler.
		GroupCheckingTask simpleTask = (GroupCheckingTask) factory.createTask(56);
		simpleTask.setParams(poiId);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((GroupCheckingTask.LocalHandler) taskHandlers[0]).result);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}
	
	public void delLetter(String id,
			final IDataCallback<String> dataCallback) {
		DelGpLetterTask simpleTask = (DelGpLetterTask) factory
				.createTask(15728693);
		simpleTask.setParams(id);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null
						|| taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback
						.onGetData(((ResultHandler) taskHandlers[0]).desc);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}
}
