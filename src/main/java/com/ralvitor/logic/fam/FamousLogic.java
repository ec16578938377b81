/*
 * Loads paged lists of notable buildings and stores, and adds an item to favorites, all through
 * one HttpTaskFactory fetched in the constructor. Each method creates its task by numeric id,
 * hands it a Page or AddFavParams, and sends it with sendRequest. An anonymous callback checks the
 * result, casts it to the task's handler type, and forwards only that handler's list or desc
 * field.
 */
package com.ralvitor.logic.fam;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.params.AddFavParams;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.http.tasks.AddToMyFavTask;
import com.ralvitor.http.tasks.GetFamousBuildingTask;
import com.ralvitor.http.tasks.GetFamousStoresTask;
import com.ralvitor.logic.IDataCallback;

import java.util.ArrayList;

public class FamousLogic {

	private HttpTaskFactory factory;
	
	public FamousLogic(){
		factory = HttpTaskFactory.getFactory();
	}
	
	/**
	 * 获取名楼list
	 *
	 * @param page
	 * @param dataCallback
	 */
	public void getFamBuildings(Page page, final IDataCallback<ArrayList<GetFamousBuildingTask.BuildingInfo>> dataCallback){
		
		GetFamousBuildingTask simpleTask=(GetFamousBuildingTask) factory.createTask(15728678);//先获取task对象
		// The Page object itself is passed, so its start and pageSize at send time decide which
		// slice is requested; nothing here advances the page or updates hasNext.
		simpleTask.setParams(page);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] data) {
				// Null data or a null first element is reported through onError with a fixed
				// failure message instead of reaching onGetData.
				if (data == null || data.length < 0 || data[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback.onGetData(((GetFamousBuildingTask.FamousBuildingHandler) data[0]).infoList);
			}
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}
	
	/**
	 * 获取名店list
	 *
	 * @param page
	 * @param dataCallback
	 */
	public void getFamStores(Page page, final IDataCallback<ArrayList<GetFamousStoresTask.FamStoreInfo>> dataCallback){
		
		GetFamousStoresTask simpleTask=(GetFamousStoresTask) factory.createTask(15728679);//先获取task对象
		simpleTask.setParams(page);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] data) {
				if (data == null || data.length < 0 || data[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback.onGetData(((GetFamousStoresTask.FamousStoreHandler) data[0]).infoList);
			}
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}
	
	/**
	 * Sends the same add-to-favorites task id as MyFavLogic.addToMyFav, using sendRequest; the
	 * caller receives only the handler's desc text.
	 */
	public void addToMyFav(AddFavParams params, final IDataCallback<String> dataCallback){
		
		AddToMyFavTask simpleTask=(AddToMyFavTask) factory.createTask(15728672);//先获取task对象
		simpleTask.setParams(params);
		factory.sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] data) {
				if (data == null || data.length < 0 || data[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				dataCallback.onGetData(((ResultHandler)data[0]).desc);
			}
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			}
		}, simpleTask);
	}
}
