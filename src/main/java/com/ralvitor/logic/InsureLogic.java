/*
 * Wraps insurance requests: each method creates a task by numeric id from the shared factory and
 * sets its parameters as one string or a string array. It then sends the task with SingleTaskHttp,
 * which relays the result to the caller's callback. policyQuery and claimQuery send no parameters.
 */
package com.ralvitor.logic;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.InsuranceAgent;
import com.ralvitor.http.info.InsureOffer;

public class InsureLogic {
	HttpTaskFactory f = HttpTaskFactory.getFactory();
	public void agreeInsure(String policyId,IDataCallback<String> cb){
		IHttpTask t = f.createTask(4170);
		// agreeInsure and refuseInsure share task 4170 and differ only in the second element, "0"
		// here and "1" for a refusal.
		t.setParams(new String[]{policyId,"0"});
		f.sendRequest(new SingleTaskHttp<String>(cb), t);
	}
	
	public void refuseInsure(String policyId,IDataCallback<String> cb){
		IHttpTask t = f.createTask(4170);
		t.setParams(new String[]{policyId,"1"});
		f.sendRequest(new SingleTaskHttp<String>(cb), t);
	}
	
	public void getMyInsuranceList(String uid,IDataCallback<BaseListInfo<InsureOffer>> cb){
		IHttpTask t = f.createTask(4167);
		t.setParams(uid);
		f.sendRequest(new SingleTaskHttp<BaseListInfo<InsureOffer>>(cb), t);
	}
	
	public void getMyPolicesList(String uid,IDataCallback<BaseListInfo<String>> cb){
		IHttpTask t = f.createTask(4165);
		t.setParams(uid);
		f.sendRequest(new SingleTaskHttp<BaseListInfo<String>>(cb), t);
	}
	
	public void submitInsurance(String uid,String poi,String bizType,String info,String phone,IDataCallback<String> cb){
		IHttpTask t = f.createTask(4169);
		// Values are passed by position in this order: uid, poi, bizType, info, phone.
		t.setParams(new String[]{uid,poi,bizType,info,phone});
		f.sendRequest(new SingleTaskHttp<String>(cb), t);
	}
	
	public void getInsureTypes(String uid,IDataCallback<BaseListInfo<String>> cb){
		IHttpTask t = f.createTask(4164);
		t.setParams(uid);
		f.sendRequest(new SingleTaskHttp<BaseListInfo<String>>(cb), t);
	}
	
	public void policyQuery(IDataCallback<BaseListInfo<InsuranceAgent>> cb){
		IHttpTask t = f.createTask(4168);
		f.sendRequest(new SingleTaskHttp<BaseListInfo<InsuranceAgent>>(cb), t);
	}
	
	public void claimQuery(IDataCallback<BaseListInfo<InsuranceAgent>> cb){
		IHttpTask t = f.createTask(4166);
		f.sendRequest(new SingleTaskHttp<BaseListInfo<InsuranceAgent>>(cb), t);
	}
}
