/*
 * Wraps the personal-centre server calls: each method asks the shared HttpTaskFactory for a task
 * by numeric code, sets that task's parameters, and sends it with a callback, so results reach the
 * caller through IDataCallback rather than a return value. Most methods hand the caller's callback
 * to SingleTaskHttp. getMyFriendList instead uses an inline IHttpCallback that unwraps the first
 * handler's list. Methods taking a boolean sp choose sendRequestOfSpecialPL, with a null middle
 * argument, over plain sendRequest. The only state is the factory reference.
 */
package com.ralvitor.logic.my;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ChangeHeadInfo;
import com.ralvitor.http.info.CheckinRelayInfo;
import com.ralvitor.http.info.MessageInfo;
import com.ralvitor.http.info.MyPanelInfo;
import com.ralvitor.http.info.MyPoiPointInfo;
import com.ralvitor.http.info.MySysPointInfo;
import com.ralvitor.http.info.PoiCheckinsInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PoiWithPointsInfo;
import com.ralvitor.http.info.PrivateLetterInfo;
import com.ralvitor.http.info.PromMessage;
import com.ralvitor.http.info.SharedMsgInfo;
import com.ralvitor.http.info.UserCheckinsInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.ChangePersonalInfoParams;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.http.params.GetCheckinListParam;
import com.ralvitor.http.params.GetPrivateLetterListParams;
import com.ralvitor.http.params.GetSubsPoisParam;
import com.ralvitor.http.parsers.GetFriendsHandler;
import com.ralvitor.http.tasks.GetFriendsTask;
import com.ralvitor.http.tasks.GetPersonalInfoTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

import java.util.ArrayList;

/**
 * 
 * 功能：个人中心逻辑处理<br/>
 */
public class MyLogic {

	/**
	 * Taken once per MyLogic instance; getMessageInfo, getPrivateLetter and getNormalMsg fetch
	 * their own local reference from getFactory() instead of using this field.
	 */
	HttpTaskFactory factory = HttpTaskFactory.getFactory();

	public void getMyPoiScores(IDataCallback<BaseListInfo<PoiWithPointsInfo>> callback, int start, String cateId, String sortId) {
		IHttpTask task = factory.createTask(4127);
		// The int start is turned into a string by concatenation so the array holds only strings,
		// in the order start, category id, sort id; for example start 20 gives {"20", cateId,
		// sortId}.
		task.setParams(new String[]{"" + start, cateId, sortId});
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	public void changePersonalInfo(IDataCallback<String> callback, ChangePersonalInfoParams info) {
		IHttpTask task = factory.createTask(4122);
		task.setParams(info);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	public void changePasswork(IDataCallback<String> callback, String oldPass, String newPass) {
		IHttpTask task = factory.createTask(15728651);
		task.setParams(new String[]{oldPass, newPass});
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	public void getInfoByUserId(String uid, final IDataCallback<UserInfo> callback) {
		// The cast expects createTask(4115) to return a GetPersonalInfoTask; any other task type
		// throws ClassCastException before a request is sent.
		GetPersonalInfoTask task = (GetPersonalInfoTask) factory.createTask(4115);
		task.setParams(uid);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	public void getMySysPointInfo(final IDataCallback<MySysPointInfo> dataCallback) {
		IHttpTask simpleTask = factory.createTask(4118);
		// No parameters are set, so the task is sent exactly as the factory built it.
		factory.sendRequest(new SingleTaskHttp(dataCallback), simpleTask);
	}

	public void getPoiPoints(IDataCallback<BaseListInfo<MyPoiPointInfo>> callback, int start) {
		IHttpTask task = factory.createTask(4123);
		// Unlike getMyPoiScores, start is passed as a bare int, not inside a string array.
		task.setParams(start);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

	public void getCheckinsByUid(IDataCallback<UserCheckinsInfo> callback, int start, String uid, String lastTime) {
		IHttpTask task = factory.createTask(4119);
		// The same GetCheckinListParam class serves both check-in queries; this one fills user_id
		// and leaves poi_id unset, while getCheckinsByPoi does the reverse.
		GetCheckinListParam params = new GetCheckinListParam();
		params.user_id = uid;
		params.start = start;
		params.lasted_datetime = lastTime;
		task.setParams(params);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	public void getCheckinsByPoi(IDataCallback<PoiCheckinsInfo> callback, int start, String pid, String lastTime, boolean sp){
		IHttpTask task = factory.createTask(4120);
		GetCheckinListParam params = new GetCheckinListParam();
		params.poi_id = pid;
		params.start = start;
		params.lasted_datetime = lastTime;
		task.setParams(params);
		// When sp is true the request goes through sendRequestOfSpecialPL with null as its second
		// argument; otherwise through sendRequest; getCheckinReplay and relayCheckin branch the
		// same way.
		if(sp){
			factory.sendRequestOfSpecialPL(new SingleTaskHttp<PoiCheckinsInfo>(callback), null, task);
		}else {
			factory.sendRequest(new SingleTaskHttp(callback), task);
		}
	}
	
	public void getCheckinReplay(IDataCallback<BaseListInfo<CheckinRelayInfo> > callback, int start, String cid, boolean sp){
		IHttpTask task = factory.createTask(4124);
		// Parameter order is the start offset as a string first, then the check-in id.
		String[] params = new String[2];
		params[0] = "" + start;
		params[1] = cid;
		task.setParams(params);
		if(sp){
			factory.sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<CheckinRelayInfo>>(callback), null, task);
		}else {
			factory.sendRequest(new SingleTaskHttp(callback), task);
		}
	}
	
	public void delSubcribe(IDataCallback<String> callback, String id){
		IHttpTask task = factory.createTask(4133);
		task.setParams(id);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	public void relayCheckin(IDataCallback<String> callback, CheckinParams params, boolean sp){
		IHttpTask task = factory.createTask(4097);
		task.setParams(params);
		if(sp){
			factory.sendRequestOfSpecialPL(new SingleTaskHttp<String>(callback), null, task);
		}else {
			factory.sendRequest(new SingleTaskHttp(callback), task);
		}		
	}
	
	public void getMessageInfo(IDataCallback<BaseListInfo<MessageInfo>> callback, int start){
		// This local variable shadows the field, and both come from getFactory().
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		IHttpTask task = factory.createTask(4105);
		task.setParams(start);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	
	public void getPrivateLetter(IDataCallback<BaseListInfo<PrivateLetterInfo>> callback, GetPrivateLetterListParams params){
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		IHttpTask task = factory.createTask(4099);
		task.setParams(params);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	public void getNormalMsg(IDataCallback<BaseListInfo<SharedMsgInfo> > callback, int start){
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		// Uses the same task code and parameter as getMessageInfo; only the element type declared
		// on the callback differs.
		IHttpTask task = factory.createTask(4105);
		task.setParams(start);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	public void getSharedMsg(IDataCallback<BaseListInfo<SharedMsgInfo> > callback, int start, String uid){
		IHttpTask task = factory.createTask(4148);
		// Parameter order is start as a string, then uid; getPromMsg sends the same layout under a
		// different task code.
		task.setParams(new String[]{start+"", uid});
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	
	public void getPromMsg(IDataCallback<BaseListInfo<PromMessage> > callback, int start, String uid){
		IHttpTask task = factory.createTask(4147);
		task.setParams(new String[]{start+"", uid});
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	public void handleFriendRequest(IDataCallback<String> callback, String uid, boolean agree){
		// agree picks task 4137 and false picks 4138; both send only the uid.
		if(agree){
			IHttpTask task = factory.createTask(4137);
			task.setParams(uid);
			factory.sendRequest(new SingleTaskHttp(callback), task);
		} else {
			IHttpTask task = factory.createTask(4138);
			task.setParams(uid);
			factory.sendRequest(new SingleTaskHttp(callback), task);
		}
	}
	
	public void uploadImage(IDataCallback<ChangeHeadInfo> callback, String path){
		IHttpTask task = factory.createTask(HttpTaskFactory.REQUEST_CHANGE_HEAD);
		// No setParams call; the file path goes to the three-argument sendRequest together with
		// the task.
		factory.sendRequest(new SingleTaskHttp(callback), path, task);
	}

	/**
	 * 功能：获取好友列表<br/>
	 */
	public void getMyFriendList(final IDataCallback<ArrayList<UserInfo>> dataCallback, int start) {
		// Built directly rather than through createTask, and its user id comes from
		// MPApplication.appContext, not from an argument; a null appContext would throw
		// NullPointerException here.
		GetFriendsTask simpleTask = new GetFriendsTask();
		simpleTask.setParams(MPApplication.appContext.userId);
		// Only the paging offset comes from the caller; it is set separately from the user id.
		simpleTask.setStart(start);
		factory.sendRequest(new IHttpCallback() {

			@Override
			public void onGetData(Object[] taskHandlers) {
				// A null array, an empty array or a null first entry all count as failure; onError
				// here is this anonymous callback's own method, which forwards the message to
				// dataCallback.
				if (taskHandlers == null || taskHandlers.length <= 0 || taskHandlers[0] == null) {
					onError("没有获取到好友。");
				} else {
					// Only the first handler is read; it is cast to GetFriendsHandler and its list
					// is passed straight to the caller.
					dataCallback.onGetData(((GetFriendsHandler) taskHandlers[0]).list);
				}
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}
	
	
	public void getSubscribePois(int start, String userId, IDataCallback<BaseListInfo<PoiInfo>> callback){
		IHttpTask task = factory.createTask(4136);
		// Paging offset and target user travel together in one GetSubsPoisParam object.
		GetSubsPoisParam params = new GetSubsPoisParam();
		params.start = start;
		params.uid = userId;
		task.setParams(params);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	public void getMyPanel(IDataCallback<MyPanelInfo> callback){
		// Sent with no parameters.
		IHttpTask task = factory.createTask(4134);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	public void delSharedMessage(String id, IDataCallback<String> callback) {
		// The three delete methods differ only in task code; each sends just the message id.
		IHttpTask task = factory.createTask(4157);
		task.setParams(id);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	public void delSysMessage(String id, IDataCallback<String> callback) {
		IHttpTask task = factory.createTask(4160);
		task.setParams(id);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}
	
	public void delPersonalMessage(String id, IDataCallback<String> callback) {
		IHttpTask task = factory.createTask(4161);
		task.setParams(id);
		factory.sendRequest(new SingleTaskHttp(callback), task);
	}

}
