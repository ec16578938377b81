/*
 * Sends building and shopping-centre search requests through the shared HttpTaskFactory. Each
 * public method asks the factory for a task by a fixed integer id and passes the caller's
 * parameters through unchanged. It then dispatches the task with sendRequestOfSpecialPL, wrapped
 * in a SingleTaskHttp that relays the typed result to the IDataCallback. The methods differ only
 * in task id, parameter shape and result type, and none returns a value. The factory reference is
 * the only state they share.
 */
package com.ralvitor.logic.search;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.ProductionInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;

/**
 * 商家搜素的业务逻辑层
 */
public class FamousSearchLogic {
	private static final String TAG = FamousSearchLogic.class.getSimpleName();
	/**
	 * Fetched from the static getFactory accessor when the instance is created; every method below
	 * dispatches through it.
	 */
	private HttpTaskFactory factory = HttpTaskFactory.getFactory();

	/**
	 * 大楼搜索店铺
	 * @param callback
	 * @param params
	 */
	public void stroeSearchChildren(IDataCallback<BaseListInfo<PoiInfo>> callback,String[] params) {
		// The id selects which request the factory builds. The params array goes in as given, so
		// its element order must match what task 64 reads.
		IHttpTask task = factory.createTask(64);
		task.setParams(params);
		// The middle argument is the slot SearchLogic fills with a file path for uploads; these
		// searches pass null because they send no file.
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PoiInfo>>(
				callback), null, task);
	}
	/**
	 * 大楼搜索商品
	 * @param callback
	 * @param params
	 */
	public void storeSearchProduction(IDataCallback<BaseListInfo<ProductionInfo>> callback,String[] params) {
		IHttpTask task = factory.createTask(65);
		task.setParams(params);
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<ProductionInfo>>(
				callback), null, task);
	}
	
	/**
	 * 商品搜索商家
	 * @param callback
	 * @param params
	 */
	public void clientWithProduction(IDataCallback<BaseListInfo<PoiInfo>> callback,String[] params) {
		IHttpTask task = factory.createTask(66);
		task.setParams(params);
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PoiInfo>>(
				callback), null, task);
	}
	/**
	 * 优惠信息搜索店铺
	 * @param callback
	 * @param params
	 */
	public void clientWithPromotion(IDataCallback<BaseListInfo<PoiInfo>> callback,String[] params) {
		IHttpTask task = factory.createTask(67);
		task.setParams(params);
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PoiInfo>>(
				callback), null, task);
	}
	/**
	 * 在购物中心搜脂所有店铺提交PV获取
	 * @param callback
	 * @param params
	 */
	public void storeVisitProduction(IDataCallback<String> callback,String params) {
		// Unlike its siblings, this takes one String instead of an array and expects a plain
		// String result rather than a list.
		IHttpTask task = factory.createTask(68);
		task.setParams(params);
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<String>(
				callback), null, task);
	}
	/**
	 * 获取购物中心内全部店铺
	 * @param callback
	 * @param params
	 */
	public void buildingSearchChildren(IDataCallback<BaseListInfo<PoiInfo>> callback,String[] params) {
		// Same pattern with task 70, returning a list of PoiInfo.
		IHttpTask task = factory.createTask(70);
		task.setParams(params);
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PoiInfo>>(
				callback), null, task);
	}

	/**
	 * 购物中心内搜索商品
	 * @param callback
	 * @param params
	 */
	public void searchFamousBuildingGoods(IDataCallback<BaseListInfo<GoodInfo>> callback,String[] params) {
		// Here the result is a list of GoodInfo, not PoiInfo or ProductionInfo.
		IHttpTask task = factory.createTask(71);
		task.setParams(params);
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<GoodInfo>>(
				callback), null, task);
	}
	
	/**
	 *商品搜索详情
	 * @param callback
	 * @param params
	 */
	public void getProductionDetail(IDataCallback<ProductionInfo> callback,String[] params) {
		// Returns a single ProductionInfo rather than a BaseListInfo list.
		IHttpTask task = factory.createTask(72);
		task.setParams(params);
		factory.sendRequestOfSpecialPL(new SingleTaskHttp<ProductionInfo>(
				callback), null, task);
	}
	
}
