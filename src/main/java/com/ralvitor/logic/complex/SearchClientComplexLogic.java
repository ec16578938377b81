/*
 * Fetches the featured goods and promotions shown after a search, through the shared task factory.
 * getComplexListPL packs the offset, POI id and keyword as strings in that order, sends the task
 * via sendRequestOfSpecialPL with a null file argument, and converts a null result into an error
 * callback.
 */
package com.ralvitor.logic.complex;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.info.GoodsPromsComplexInfo;
import com.ralvitor.http.tasks.SearchClientComplexTask;
import com.ralvitor.logic.IDataCallback;

public class SearchClientComplexLogic {

	HttpTaskFactory factory;
	
	public SearchClientComplexLogic() {
		factory = HttpTaskFactory.getFactory();
	}
	
	/**
	 * 点击搜索后获取的相关主打商品活动
	 *
	 * @param start
	 * @param poiId
	 * @param keyWord
	 */
	public void getComplexListPL(final IDataCallback<GoodsPromsComplexInfo> callback, int start, String poiId, String keyWord){
		
		SearchClientComplexTask sccTask = (SearchClientComplexTask) factory.createTask(54);
		// For example, start 0, poiId "p1" and keyword "tea" become {"0","p1","tea"}.
		String[] s = new String[]{start+"", poiId, keyWord};
		sccTask.setParams(s);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] data) {
				if (data == null || data.length < 0 || data[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				callback.onGetData((GoodsPromsComplexInfo)data[0]);
			}
			
			@Override
			public void onError(String reason) {
				callback.onError(reason);
			}
		}, null, sccTask);
		
	}
}
