/*
 * Wraps each goods-related server call in one method: it builds a typed task from the shared
 * HttpTaskFactory, loads its parameters, sends it, and unpacks the reply for an IDataCallback.
 * Every call except the list-by-poi one comes in two forms, one sent with sendRequest and one,
 * suffixed PL, sent with sendRequestOfSpecialPL, with the same task setup and reply handling. Each
 * anonymous IHttpCallback checks the first result slot, casts it to the parser type the task
 * yields, and passes on a field of it or the whole object. An empty reply is turned into onError
 * with a fixed message, so a reply reaches the caller as either onGetData or onError, never both.
 */
package com.ralvitor.logic.goods;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.http.parsers.GetGoodsDetailHandler;
import com.ralvitor.http.parsers.GetGoodsListByPoiidHandler;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;
import com.ralvitor.http.parsers.GoodsCommentsHandler;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.http.tasks.GetGoodDetailTask;
import com.ralvitor.http.tasks.GetGoodsCommentsTask;
import com.ralvitor.http.tasks.GetGoodsListByPoiTask;
import com.ralvitor.http.tasks.GetGoodsRemarkRepliesTask;
import com.ralvitor.http.tasks.RemarkGoodsTask;
import com.ralvitor.http.tasks.ShareTask;
import com.ralvitor.logic.IDataCallback;

import java.util.ArrayList;

public class GoodLogic
{
	/**
	 * Obtained from HttpTaskFactory.getFactory() once per GoodLogic instance; every method both
	 * creates its task with it and sends through it, so task and sender always come from the same
	 * factory.
	 */
	private HttpTaskFactory factory = HttpTaskFactory.getFactory();
	
	/**
	 * 描述：获取美食信息PL 
	 */
	public void getGoodDetailPL(String id,final IDataCallback<GoodInfo> dataCallback){
		// Task setup is identical to getGoodDetail; only the send call differs, passing null as
		// the middle argument where the upload variants pass a file path.
		GetGoodDetailTask task = (GetGoodDetailTask)factory.createTask(HttpTaskFactory.REQUEST_GET_GOOD_DETAIL);
		task.setParams(id);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				// The reply counts as missing when the array is null, has length zero, or its
				// first slot is null; any of these goes through this callback's own onError, so
				// the caller receives the fixed message instead of a NullPointerException. A
				// non-null slot is cast to GetGoodsDetailHandler, so the task type and this cast
				// must change together.
				if(s!=null && s.length>0 && s[0]!=null){
					dataCallback.onGetData(((GetGoodsDetailHandler)s[0]).info);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");				
			}
			
			@Override
			public void onError(String s) {
				
				dataCallback.onError(s);
			}
		}, null, task);
	}
	/**
	 * Same request and unpacking as getGoodDetailPL, sent with the two-argument sendRequest
	 * instead.
	 */
	public void getGoodDetail(String id,final IDataCallback<GoodInfo> dataCallback){
		GetGoodDetailTask task = (GetGoodDetailTask)factory.createTask(HttpTaskFactory.REQUEST_GET_GOOD_DETAIL);
		task.setParams(id);
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				if(s!=null && s.length>0 && s[0]!=null){
					dataCallback.onGetData(((GetGoodsDetailHandler)s[0]).info);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");				
			}
			
			@Override
			public void onError(String s) {
				
				dataCallback.onError(s);
			}
		}, task);
	}
	public void getGoodsListByPoi(String poiId,final IDataCallback<ArrayList<GoodInfo>> dataCallback,int page){
		// The task code is a raw number here rather than a named HttpTaskFactory constant, and the
		// cast relies on the factory returning a GetGoodsListByPoiTask for it. page is handed
		// unchanged to setStart with no range check, so zero or negative values reach the task as
		// given.
		GetGoodsListByPoiTask task = (GetGoodsListByPoiTask)factory.createTask(15728668);
		task.setParams(poiId);
		task.setStart(page);
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				if(s!=null && s.length>0 && s[0]!=null){
					// Only the handler's list is forwarded; if the parser left it null, the caller
					// gets null through onGetData, not onError.
					dataCallback.onGetData(((GetGoodsListByPoiidHandler)s[0]).list);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");				
			}
			
			@Override
			public void onError(String s) {
				
				dataCallback.onError(s);
			}
		}, task);
	}
	
	/**
	 * Sends through the three-argument sendRequest with filePath between the callback and the
	 * task; success yields the ResultHandler's desc text rather than a parsed object.
	 */
	public void remarkGoods(GoodsRemarkParams params,final IDataCallback<String> callback,String filePath){
		RemarkGoodsTask task = (RemarkGoodsTask)factory.createTask(15728670);
		task.setParams(params);
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				if(s!=null && s.length>0 && s[0]!=null){
					// Only the handler itself is null-checked, so a null desc still arrives at
					// onGetData.
					callback.onGetData(((ResultHandler)s[0]).desc);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");				
			}
			
			@Override
			public void onError(String s) {
				
				callback.onError(s);
			}
		}, filePath,task);
	}
	/**
	 * PL form of remarkGoods; unlike the other PL methods it forwards filePath instead of null.
	 */
	public void remarkGoodsPL(GoodsRemarkParams params,final IDataCallback<String> callback,String filePath){
		RemarkGoodsTask task = (RemarkGoodsTask)factory.createTask(15728670);
		task.setParams(params);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				if(s!=null && s.length>0 && s[0]!=null){
					callback.onGetData(((ResultHandler)s[0]).desc);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");				
			}
			
			@Override
			public void onError(String s) {
				
				callback.onError(s);
			}
		}, filePath,task);
	}
	
	/**
	 * Fetches comments for one goods id, one page at a time via setStart; the PL form passes null
	 * as the extra send argument.
	 */
	public void getGoodsRemarksPL(String id,final IDataCallback<ArrayList<RemarkInfo>> dataCallback,int page){
		GetGoodsCommentsTask task = (GetGoodsCommentsTask)factory.createTask(15728673);
		task.setParams(id);
		task.setStart(page);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				if(s!=null && s.length>0 && s[0]!=null){
					dataCallback.onGetData(((GoodsCommentsHandler)s[0]).list);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");				
			}
			
			@Override
			public void onError(String s) {
				
				dataCallback.onError(s);
			}
		}, null, task);
	}
	/**
	 * Plain-send twin of getGoodsRemarksPL with the same task code, parameters and unpacking.
	 */
	public void getGoodsRemarks(String id,final IDataCallback<ArrayList<RemarkInfo>> dataCallback,int page){
		GetGoodsCommentsTask task = (GetGoodsCommentsTask)factory.createTask(15728673);
		task.setParams(id);
		task.setStart(page);
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				if(s!=null && s.length>0 && s[0]!=null){
					dataCallback.onGetData(((GoodsCommentsHandler)s[0]).list);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");				
			}
			
			@Override
			public void onError(String s) {
				
				dataCallback.onError(s);
			}
		}, task);
	}
	
	/**
	 * Unlike the other getters, the whole GetGoodsRemarkRepliesHandler is returned, so the caller
	 * reads whatever fields it holds instead of one extracted value.
	 */
	public void getGoodsRemarkRepliesPL(String id,final IDataCallback<GetGoodsRemarkRepliesHandler> dataCallback,int page){
		GetGoodsRemarkRepliesTask task = (GetGoodsRemarkRepliesTask)factory.createTask(15728674);
		task.setParams(id);
		task.setStart(page);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				if(s!=null && s.length>0 && s[0]!=null){
					dataCallback.onGetData((GetGoodsRemarkRepliesHandler)s[0]);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");				
			}
			
			@Override
			public void onError(String s) {
				
				dataCallback.onError(s);
			}
		}, null, task);
	}
	
	/**
	 * Plain-send twin of getGoodsRemarkRepliesPL.
	 */
	public void getGoodsRemarkReplies(String id,final IDataCallback<GetGoodsRemarkRepliesHandler> dataCallback,int page){
		GetGoodsRemarkRepliesTask task = (GetGoodsRemarkRepliesTask)factory.createTask(15728674);
		task.setParams(id);
		task.setStart(page);
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				if(s!=null && s.length>0 && s[0]!=null){
					dataCallback.onGetData((GetGoodsRemarkRepliesHandler)s[0]);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");				
			}
			
			@Override
			public void onError(String s) {
				
				dataCallback.onError(s);
			}
		}, task);
	}
	/**
	 * Builds a ShareParam by hand: sns is copied into sns_names, the goods id into tab_id, and
	 * tab_name is fixed to the literal below, so every share from here targets the same tab_name.
	 */
	public void shareGoodsWithWeiBo(String sns,String id,final IDataCallback<String> callback){
		ShareTask task = (ShareTask)factory.createTask(4135);
		ShareParam param = new ShareParam();
		param.tab_name = "biz_base_goodses";
		param.tab_id = id;
		param.sns_names = sns;
		task.setParams(param);
		
		factory.sendRequest(new IHttpCallback() {	
			@Override
			public void onGetData(Object[] s) {
				
				if(s!=null && s.length>0 && s[0]!=null){
					// The first slot is cast straight to String; the share reply is not wrapped in
					// a parser object as in the other methods.
					callback.onGetData((String)s[0]);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");
				
			}
			
			@Override
			public void onError(String s) {
				
				callback.onError(s);
			}
		}, task);
	}
	
	/**
	 * Same ShareParam setup as shareGoodsWithWeiBo; the tab_name literal is duplicated, so a
	 * change must be made in both places.
	 */
	public void shareGoodsWithWeiBoPL(String sns,String id,final IDataCallback<String> callback){
		ShareTask task = (ShareTask)factory.createTask(4135);
		ShareParam param = new ShareParam();
		param.tab_name = "biz_base_goodses";
		param.tab_id = id;
		param.sns_names = sns;
		task.setParams(param);
		
		// Sent with null as the middle argument, like the other PL calls except remarkGoodsPL.
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] s) {
				
				if(s!=null && s.length>0 && s[0]!=null){
					callback.onGetData((String)s[0]);
				}
				else onError("\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u6001\u3002");
				
				
			}
			
			@Override
			public void onError(String s) {
				
				callback.onError(s);
			}
		}, null, task);
	}
	
}
