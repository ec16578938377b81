/*
 * Wraps four bulletin requests (detail, share, comment list and posting a remark) around one
 * HttpTaskFactory fetched in the constructor. Every method creates a task by numeric id, sets its
 * parameters and sends it with sendRequestOfSpecialPL. The detail and share calls use
 * SingleTaskHttp, while the comment and remark calls unpack a handler themselves. The middle
 * argument is null except when posting a remark, where it carries the local image path.
 */
package com.ralvitor.logic.bulletin;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BulletinInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.http.tasks.GetBulletinsCommentsTask;
import com.ralvitor.http.tasks.RemarkBulletinTask;
import com.ralvitor.http.tasks.ShareTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

import java.util.ArrayList;

public class BulletionLogic {
	/**
	 * Cached once per instance so every method sends through the same factory.
	 */
	private HttpTaskFactory factory;

	public BulletionLogic() {
		factory = HttpTaskFactory.getFactory();
	}
	
	/**
	 * 获取公告详情
	 *
	 * @param parms 请求参数
	 */
	public void getBulletinDetail(final IDataCallback<BulletinInfo> callback, String[] parms){
		IHttpTask task = factory.createTask(73);
		task.setParams(parms);
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<>(callback), null, task);
	}
	
	
	/**
	 * 分享公告
	 * 
	 * @param sns_names 分享的平台
	 * @param goodId 公告ID
	 */
	public void shareBulletionWithWeiBoPL(String sns_names, String goodId, final IDataCallback<String> callback){
		ShareTask simpleTask=(ShareTask) factory.createTask(4135);
		
		ShareParam param=new ShareParam();
		// Share requests are tagged with the fixed section name "bulletin" plus the bulletin id,
		// which together identify the shared item.
		param.tab_name = "bulletin";
		param.tab_id = goodId;
		param.sns_names = sns_names;
		simpleTask.setParams(param);
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<String>(callback), null, simpleTask);
	}
	
	/**
	 * 请求公告商品点评数据
	 *
	 * @param goodsId  公告ID
	 * @param dataCallback
	 */
	public void getBulletinsRemarksPL(String goodsId,  final IDataCallback<ArrayList<RemarkInfo>> dataCallback, int start){

		GetBulletinsCommentsTask simpleTask = (GetBulletinsCommentsTask) factory.createTask(84);//先获取task对象
		simpleTask.setParams(goodsId);
		// The paging offset for the comment list is set separately from the id parameter.
		simpleTask.setStart(start);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {

			@Override
			public void onGetData(Object[] data) {
				// A null result is turned into an error through this callback's own onError, so
				// the caller receives an error message rather than nothing.
				if (data == null || data.length < 0 || data[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback.onGetData(((GetBulletinsCommentsTask.MyHandler)data[0]).list);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, null, simpleTask);//执行该组的pl
	}
	
	/**
	 * 点评公告
	 * 
	 * @param params  点评公告的属性
	 * @param dataCallback  请求回来的数据回调
	 * @param localfile  图片本地路径。
	 */
	public void remarkBullsPL(GoodsRemarkParams params, final IDataCallback<String> dataCallback, String localfile){
		
		RemarkBulletinTask simpleTask=(RemarkBulletinTask) factory.createTask(80);//先获取task对象
		simpleTask.setParams(params);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {

			@Override
			public void onGetData(Object[] data) {
				if (data == null || data.length < 0 || data[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				// Only the handler's desc text is passed back; other fields of the result are
				// dropped.
				dataCallback.onGetData(((ResultHandler)data[0]).desc);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, localfile, simpleTask);//执行该组的pl
	}
	
}
