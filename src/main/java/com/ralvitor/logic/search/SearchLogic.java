/*
 * Builds and dispatches search, category, shop-detail, review, check-in, favourite, subscription
 * and share requests through the shared HttpTaskFactory. Each method creates a task by a fixed id
 * and fills it with one of three things: a raw value, a String array, or a params object, which
 * for the two searches is copied from a SearchCondistion. It then sends the task wrapped in a
 * SingleTaskHttp that forwards the typed result to the callback. In several methods a boolean
 * isSzpt switches between sendRequest and sendRequestOfSpecialPL. The static arrays are parallel
 * display-name and request-value tables for distance and sort choices.
 */
package com.ralvitor.logic.search;

import android.text.TextUtils;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.BizCirclesInfo;
import com.ralvitor.http.info.PoiCheckinsInfo;
import com.ralvitor.http.info.PoiDetailInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.info.SearchGoodsesInfo;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.http.params.FavoriteParams;
import com.ralvitor.http.params.GetCheckinListParam;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.http.params.SearchGoodsesParams;
import com.ralvitor.http.params.SearchPoiParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.http.tasks.CategoryInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.gp.ResultInfo;

public class SearchLogic {
	private static final String TAG = SearchLogic.class.getSimpleName();
	/**
	 * poiDisNames[i] labels poiDisValues[i]. For example, index 1 shows 1 km and sends "1000", and
	 * "0" pairs with the unlimited label, so both arrays must keep the same length and order.
	 */
	public static final String[] poiDisNames = { "500米", "1公里", "3公里", "不限" };
	public static final String[] poiDisValues = { "500", "1000", "3000", "0" };
	/**
	 * Five names line up with five values. For example, index 4 shows goods-first and sends
	 * "goods_num".
	 */
	public static final String[] poiSortNames = { "评价等级", "距离", "热门度", "优惠优先", "商品优先"};
	public static final String[] poiSortValues = { "kpi_level", "distance", "hot_rate", "promotion_num", "goods_num" };
	
	/**
	 * Goods reuse the POI distance arrays by reference, so changing an element changes both.
	 */
	public static final String[] goodsDisNames = poiDisNames;
	public static final String[] goodsDisValues = poiDisValues;
	public static final String[] goodsSortNames = { "距离", "热门度", "价格" };
	public static final String[] goodsSortValues = { "distance", "hot_rate", "price" };
	
	/**
	 * As indices, DEF_GOODS_SORT 1 picks "hot_rate" from goodsSortValues, and DEF_POI_SORT 2 picks
	 * "hot_rate" from poiSortValues.
	 */
	public static final int DEF_GOODS_SORT = 1;
	public static final int DEF_POI_SORT = 2;
	private HttpTaskFactory factory = HttpTaskFactory.getFactory();
	

	/**
	 * 获取城市商圈信息
	 * @param callback
	 */
	public void getCityCircle(IDataCallback<BaseListInfo<BizCirclesInfo>> callback) {
		// Takes no parameters; the task is sent as created.
		IHttpTask<?> task = factory.createTask(4111);
		factory.sendRequest(new SingleTaskHttp<BaseListInfo<BizCirclesInfo>>(
				callback), task);
	}

	/**
	 * 搜索商家
	 * @param callback
	 * @param sc
	 */
	public void searchShops(IDataCallback<BaseListInfo<PoiInfo>> callback, SearchCondistion sc) {
		SearchPoiParams spp = new SearchPoiParams();
		// TextUtils.isEmpty is true for both null and "", so key_words is left at the
		// SearchPoiParams default instead of being set to an empty keyword.
		if(!TextUtils.isEmpty(sc.keywords)) {
			spp.key_words = sc.keywords;
		}
		// start, distance, the categories, sortid and provider_page are copied without checks.
		// num, lat, lng, isShop and isPrice are not sent.
		spp.start = sc.start;
		spp.distance = sc.distance;
		// An empty hotId sets no business-circle filter.
		if(!TextUtils.isEmpty(sc.hotId)) {
			spp.biz_circle_id = sc.hotId;
		}
		spp.my_poi_1st_cate_id = sc.cateId1;
		spp.my_poi_2st_cate_id = sc.cateId2;
		spp.order_by = sc.sortid;
		spp.provider_page = sc.provider_page;
		IHttpTask task = this.factory.createTask(4108);
		task.setParams(spp);
		factory.sendRequest(new SingleTaskHttp<BaseListInfo<PoiInfo>>(
				callback), task);
	}
	/**
	 * 商品搜索
	 * @param callback
	 * @param sc
	 */
	public void searchGoods(IDataCallback<BaseListInfo<SearchGoodsesInfo>> callback,SearchCondistion sc) {
		SearchGoodsesParams spp = new SearchGoodsesParams();
		// Unlike searchShops, keywords are copied even when empty, and no category or
		// provider_page is sent.
		spp.key_words = sc.keywords;
		spp.start = sc.start;
		spp.distance = sc.distance;
		spp.order_by = sc.sortid;
		if(!TextUtils.isEmpty(sc.hotId)) {
			spp.biz_circle_id = sc.hotId;
		}
		IHttpTask task = 
			this.factory.createTask(4109);
		task.setParams(spp);
		factory.sendRequest(
				new SingleTaskHttp<BaseListInfo<SearchGoodsesInfo>>(
				callback), task);
	}
	
	/**
	 * 获取分类信息
	 * @param callback
	 * @param parentId
	 */
	public void getCategory(IDataCallback<BaseListInfo<CategoryInfo>> callback,String parentId) {
		IHttpTask task = factory.createTask(4107);
		// The parent id string is the whole payload.
		task.setParams(parentId);
		factory.sendRequest(new SingleTaskHttp<BaseListInfo<CategoryInfo>>(callback), task);
	}
	
	/**
	 * 获取店铺详细信息
	 * @param callback
	 * @param pid
	 */
	public void getPoiDetail(IDataCallback<PoiDetailInfo> callback,String pid) {
		IHttpTask task = factory.createTask(4110);
		task.setParams(pid);
		factory.sendRequest(new SingleTaskHttp<PoiDetailInfo>(callback), task);
	}
	
	/**
	 * 添加店铺
	 * @param callback
	 * @param pid
	 */
	public void createPoiDetail(IDataCallback<String> callback,PoiInfo pid) {
		IHttpTask task = factory.createTask(4126);
		task.setParams(pid);
		factory.sendRequest(new SingleTaskHttp<String>(callback), task);
	}
	
	/**
	 * 发表评论
	 * @param callback
	 * @param rrp
	 * @param filePath
	 */
	public void postRemarkPoi(IDataCallback<ResultInfo> callback,RemarkPoiParams rrp,String filePath,boolean isSzpt) {
		IHttpTask task = factory.createTask(4103);
		task.setParams(rrp);
		// isSzpt picks the dispatch path, and both paths carry filePath along with the params.
		if(isSzpt) {
			factory.sendRequestOfSpecialPL(new SingleTaskHttp<ResultInfo>(callback), filePath, task);
		}else {
			factory.sendRequest(new SingleTaskHttp<ResultInfo>(callback), filePath, task);
		}
	}

	/**
	 * 店铺打卡
	 * @param callback
	 * @param cp
	 * @param filePath
	 */
	public void postCheckinPoi(IDataCallback<String> callback,CheckinParams cp,String filePath,boolean isSzpt) {
		IHttpTask task = factory.createTask(4097);
		task.setParams(cp);
		if(isSzpt) {
			factory.sendRequestOfSpecialPL(new SingleTaskHttp<String>(callback), filePath, task);
		}else {
			factory.sendRequest(new SingleTaskHttp<String>(callback), filePath, task);
		}
	}
	
	public void addFavoitePoi(String poiId,IDataCallback<String> callback) {
		IHttpTask task = factory.createTask(4100);
		FavoriteParams fp = new FavoriteParams();
		// Fixed table name "pois" paired with the poi id; sharePoi sets the same pair.
		fp.tab_name = "pois";
		fp.tab_id = poiId;
		task.setParams(fp);
		factory.sendRequest(new SingleTaskHttp<String>(callback), task);
	}
	
	public void addSubscribe(String poiId,IDataCallback<String> callback) {
		IHttpTask task = factory.createTask(4132);
		task.setParams(poiId);
		factory.sendRequest(new SingleTaskHttp<String>(callback), task);
	}
	
	/**
	 * 取消订阅
	 * @param poiId
	 * @param callback
	 */
	public void delSubscribe(String poiId,IDataCallback<String> callback) {
		IHttpTask task = factory.createTask(4133);
		task.setParams(poiId);
		factory.sendRequest(new SingleTaskHttp<String>(callback), task);
	}
	
	public void sharePoi(String[] userIds,String sns,String poiId,IDataCallback<String> callback) {
		IHttpTask task = factory.createTask(4135);
		ShareParam sp = new ShareParam();
		sp.tab_name = "pois";
		sp.tab_id = poiId;
		// With null or empty userIds, to_user_ids stays unset and only the sns names go out.
		if(userIds != null && userIds.length > 0) {
			StringBuilder sb = new StringBuilder();
			for(String s : userIds) {
				sb.append(s).append(",");
			}
			// Drops the trailing comma: {"a","b"} builds "a,b," and becomes "a,b". The length
			// check above keeps this from running on an empty builder.
			sb.delete(sb.length()-1, sb.length());
			sp.to_user_ids = sb.toString();
		}
		sp.sns_names = sns;
		task.setParams(sp);
		factory.sendRequest(new SingleTaskHttp<String>(callback), task);
	}
	
	
	public void getPoiCheckins(IDataCallback<BaseListInfo<PoiCheckinsInfo>> cb,String poi,int start) {
		IHttpTask task = factory.createTask(4120);
		GetCheckinListParam param = new GetCheckinListParam();
		param.start = start;
		param.poi_id = poi;
		task.setParams(param);
		factory.sendRequest(new SingleTaskHttp<BaseListInfo<PoiCheckinsInfo>>(cb), task);
	}
	
	public void getPoiRemarks(IDataCallback<BaseListInfo<PoiRemarkInfo>> cb,String poi,int start,boolean isSzpt) {
		IHttpTask task = factory.createTask(4139);
		// The order is fixed: start as text, then the poi id. For example, start 20 gives {"20",
		// poi}.
		String[] params ={start+"",poi};
		task.setParams(params);
		if(isSzpt) {
			// The special path takes null where a file path would go, since nothing is uploaded.
			factory.sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PoiRemarkInfo>>(cb), null, task);
		}else {
			factory.sendRequest(new SingleTaskHttp<BaseListInfo<PoiRemarkInfo>>(cb), task);
		}
	}
	
	public void getRemarkReplyList(IDataCallback<BaseListInfo<PoiRemarkInfo>> cb,String id,int start,boolean isSzpt) {
		IHttpTask task = factory.createTask(4144);
		// Same layout as getPoiRemarks, with this id in the second slot.
		String[] params ={start+"",id};
		task.setParams(params);
		if(isSzpt) {
			factory.sendRequestOfSpecialPL(new SingleTaskHttp<BaseListInfo<PoiRemarkInfo>>(cb), null, task);
		}else {
			factory.sendRequest(new SingleTaskHttp<BaseListInfo<PoiRemarkInfo>>(cb), task);
		}
	}
	
	
}
