/*
 * Resolves and caches city information. A deprecated local cities table is filled from a remote
 * city list. A coordinate lookup turns the <telnum> of its reply into HttpConfig.cityNum, and
 * other helpers fetch sub-city lists or seed a location from a city name. initCityNum shares
 * static state: the last resolved coordinates, and a listener set that is notified whenever a
 * non-empty number is parsed.
 */
package com.ralvitor.logic;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ralvitor.application.MPApplication;
import com.ralvitor.db.CommonDBAdapter;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.CityListInfo;
import com.ralvitor.logic.map.MapLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.util.threads.ThreadPool;
import com.mapabc.mapapi.GeoPoint;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CityManager {
	@Deprecated
	public static void initCities(final IDataCallback<BaseListInfo<CityListInfo>> callback){
		
		// If the table already has rows, this returns without calling the callback at all.
		Cursor c = getCityCursor();
		if(c.getCount()>0)
			return;
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] data) {
				if(data!=null&&data.length==1&&data[0]!=null){
					@SuppressWarnings("unchecked")
					BaseListInfo<CityListInfo> list = (BaseListInfo<CityListInfo>) data[0];
					saveToDB(list.list);
					if(callback!=null)
						callback.onGetData(list);
				}else{
					// Any reply other than exactly one non-null element goes through the same
					// error path.
					onError("获取城市列表失败!");
				}
			}
			
			@Override
			public void onError(String errorMsg) {
				if(callback!=null)
					callback.onError(errorMsg);
			}
		}, 
		factory.createTask(4112)//获取城市列表
		);
	}
	@Deprecated
	public static void getCityListInfo(final IDataCallback<BaseListInfo<CityListInfo>> callback ){
		BaseListInfo<CityListInfo> list = getCityListFromDB();
		// An empty or unreadable table triggers a remote fetch, so the callback fires only after
		// that fetch. If a read failed but initCities still finds rows, the callback never fires.
		if(list==null||list.size()==0)
			initCities(callback);
		else
			callback.onGetData(list);
	}
	
	@Deprecated
	public static Cursor getCityCursor(){
		CommonDBAdapter db = CommonDBAdapter.getInstance(MPApplication.appContext);
		db.open();
		Cursor cur = db.query("cities",
				new String[]{"id","name","_id"},
				null,
				null,
				null,
				null,
				"id asc" );
		return cur;
	}
	@Deprecated
	private static BaseListInfo<CityListInfo> getCityListFromDB(){
		CommonDBAdapter db = null;
		Cursor cur = null;
		BaseListInfo<CityListInfo> list = null;
		try {
			db = CommonDBAdapter.getInstance(MPApplication.appContext);
			db.open();
			cur = db.query("cities",
					new String[]{"id","name"},
					null,
					null,
					null,
					null,
					"id asc" );
			// Returns null both for an empty table and for any failure, so callers cannot tell the
			// two apart.
			if(cur==null||cur.getCount()<=0)
				return null;
			list = new BaseListInfo<CityListInfo>();
			list.list = new ArrayList<CityListInfo>();
			while(cur.moveToNext()){
			    CityListInfo info = new CityListInfo();
                info.id = cur.getString(0);
                info.name = cur.getString(1);
                list.list.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(cur!=null)
				cur.close();
		}
		return list;
	}
	
	@Deprecated
	private static void saveToDB(List<CityListInfo> list){
		CommonDBAdapter db = CommonDBAdapter.getInstance(MPApplication.appContext);
		try {
			db.open();
			// Every row is deleted first, so the table is replaced rather than merged. An
			// exception is only printed, which may leave the table empty.
			db.delete("cities", null, null);
			ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
			for(int i=0;i<list.size();i++){
				ContentValues cv = new ContentValues();
				CityListInfo info = list.get(i);
				cv.put("id", info.id);
				cv.put("name", info.name);
				cvs.add(cv);
			}
			db.bulkInsert("cities", cvs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private CityManager(){}
	// 所有省，包括直辖市、自治区、特别行政区
	public static final String[] PROVINCE = new String[] { "北京", "上海", "天津", "重庆", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东",
			"广西", "海南", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "香港", "澳门", "台湾" };
	
	
	public static interface ICityNumListener{
		public void onChange(String cityNum);
	}
	
	/**
	 * A set, so adding the same listener twice registers it once; the notification order is
	 * unspecified.
	 */
	private static HashSet<ICityNumListener> calls = new HashSet<CityManager.ICityNumListener>();
	/**
	 * Coordinates of the last successful lookup, both 0 until one succeeds. They change only on
	 * success, so a failed lookup is retried on the next call.
	 */
	private static double latitude;
	
	public static void addCityNumListener(ICityNumListener i){
		if(i!=null)
			calls.add(i);
	}
	
	public static void removeCityNumListener(ICityNumListener i){
		calls.remove(i);
	}
	
	private static double longitude;
	public static void initCityNum(final double lat,final double lon,final SharedPreferences sp){
		// A zero in either coordinate is treated as having no fix and is ignored.
		if(lat==0||lon==0)
			return;
		// Skips the request when both axes moved less than 0.1 degree since the last success. From
		// 39.90,116.40 to 39.95,116.45, d is 0.05 and nothing is sent; moving to 40.05 makes d
		// 0.15, and a lookup goes out.
		double d = Math.max(Math.abs(latitude-lat),Math.abs(longitude-lon));
		if(d<0.1)
		{
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?><spatial_request method=\"searchPoints\"><xs>"+lon+"</xs><ys>"+lat+"</ys></spatial_request>";
		String url = "http://search1.mapabc.com/sisserver?config=SPAS&resType=xml&enc=UTF8&a_k="+MPApplication.appContext.getString(R.string.map_key)+"&spatialXml="+URLEncoder.encode(xml);
		HttpTaskFactory factory = HttpTaskFactory.getFactory();
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] data) {
				//解析获取的城市数据


				if(data!=null&&data[0]!=null){
					byte[] buf = (byte[]) data[0];
					String str;
					try {
						str = new String(buf,"UTF8");
						if(str!=null){
							// Takes the text between the first <telnum> and the first </telnum>;
							// if the closing tag is missing, substring throws and the reply is
							// dropped without notice.
							int start = str.indexOf("<telnum>");
							if(start!=-1){
								start+="<telnum>".length();
								int end = str.indexOf("</telnum>");
								str = str.substring(start,end);
								if(!TextUtils.isEmpty(str)){
									// The new number is published globally and stored under the
									// "city" preference, and only then passed to every listener.
									HttpConfig.cityNum = str;
									latitude = lat;
									longitude = lon;
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("city", str);
									editor.commit();
									for(ICityNumListener c :calls)
									{
										c.onChange(str);
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}else{
					onError("no server or network");
				}
				
			}
			
			@Override
			public void onError(String errorMsg) {
				Log.e("CityManager", ""+errorMsg);
			}
		}, 
		url
		);
	}
	@Deprecated
	public static String getCityIdByName(String name){
		String str = "";
		if(!TextUtils.isEmpty(name)){
			CommonDBAdapter db = CommonDBAdapter.getInstance(MPApplication.appContext);
			Cursor cur = null;
			try {
				db.open();
				cur = db.query("cities",
						new String[]{"id"},
						"name=?",
						new String[]{name},
						null,
						null,
						"id asc" );
				if(cur!=null){
					if(cur.moveToFirst()){
						str = cur.getString(0);
					}
				}
			} catch (Exception e) {
			}finally{
				if(cur!=null)
					cur.close();
			}
		}
		return str;
	}
	
	public static void getCities(String upId,IDataCallback<BaseListInfo<CityListInfo>> callback){
		IHttpTask t = HttpTaskFactory.getFactory().createTask(4112);
		t.setParams(upId);
		HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp<BaseListInfo<CityListInfo>>(callback), t);
	}
	
	public static void setCity(final String cityName){
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				GeoPoint gp = MapLogic.getGeoPoint(cityName, MPApplication.appContext);
				// A location is seeded only while the GPS latitude is still 0. E6 values are
				// divided by 1e6, so 39904200 becomes 39.9042.
				if(GPSConstInfo.getLatitudeE6()==0)
					GPSConstInfo.setLoction(gp.getLatitudeE6()/1e6, gp.getLongitudeE6()/1e6);
			}
		};
		ThreadPool.getInstance().addTask(r);
	}
	
}
