/*
 * Static helpers for a map screen: they turn coordinates into place names and names into
 * coordinates, pick a zoom level, request routes and prompt the user for a city when no location
 * fix is available. Each of the three lookups tries the platform Geocoder first and falls back to
 * a CSV web query, the map library's own Geocoder, or both. The city prompt chains two dialogs: a
 * province list, then a city list fetched through CityManager. It records the chosen city under
 * KEY_LAST in the GPS_CONFIG preferences so the next prompt can offer it first.
 */
package com.ralvitor.logic.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.CityListInfo;
import com.ralvitor.logic.CityManager;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.maapin.R;
import com.ralvitor.util.gps.GPSConstInfo;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.Route;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MapLogic {
	
	/**
	 * Name of the preferences file that holds the last chosen city; it is opened below with mode 0
	 * (private).
	 */
	public static final String GPS_CONFIG="gps_init";
	public static final String KEY_CITY_CODE="city";
	
	/**
	 * Key of the last city name picked in the city dialogs; it is read back to offer a recent-city
	 * row.
	 */
	public static final String KEY_LAST="last";
	public static final String KEY_LAST_LAT="l_lat";
	public static final String KEY_LAST_LON="l_lon";
	
	public static final String USE_TYPE="use_type";
	
	/**
	 * 交通类型枚举；
	 */
	public static enum TrafficMode{
		/**
		 * Each constant carries the integer mode code that getRouteList hands to
		 * Route.calculateRoute.
		 */
		MODE_DRIVING(10),
		MODE_BUS(0),
		MODE_WALK(23);
		
		int value;
		
		public int getValue() {
			return this.value;
		}
		
		private TrafficMode(int value){
			this.value=value;
		}
		/**
		 * Compares a raw mode code against a constant's code; for example 23 is walking, while 10
		 * or 0 is not.
		 */
		public static boolean isWalking(int value){
			return MODE_WALK.value==value;
		}
		
		public static boolean isBus(int value){
			return MODE_BUS.value==value;
		}
		
		public static boolean isDriving(int value){
			return MODE_DRIVING.value==value;
		}
	}
	
	private MapLogic(){
		
	}
	/**
	 * Builds a point from the coordinates held in GPSConstInfo, in the microdegree (E6) units
	 * GeoPoint uses.
	 */
	public static GeoPoint getMyLocation(){
		return new GeoPoint(GPSConstInfo.getLatitudeE6(), GPSConstInfo.getLongitudeE6());
	}
		
	/**
	 * Starts at level 17 and drops one level per halving until the span is at most 7500; for
	 * example 30000 halves to 15000 and then 7500, giving 15, while spans of 7500 or less stay at
	 * 17.
	 */
	public static int getZoom(int distanceScale){
		int level=17;
		while (distanceScale>7500) {
			distanceScale/=2;
			level--;
		}
		return level;
	}
	
	/**
	 * 根据起始点与终点位置获取缩放级别； 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int getZoom(GeoPoint start,GeoPoint end){
		// The differences are widened to long so the squares below cannot overflow int; the
		// straight-line span in E6 units then picks the zoom.
		long detaLatitude = Math.abs( start.getLatitudeE6() - end.getLatitudeE6());
		long detaLongitude = Math.abs( start.getLongitudeE6() - end.getLongitudeE6());
		int distanceScale = ( int ) Math.sqrt(detaLatitude * detaLatitude + detaLongitude * detaLongitude);
		return getZoom(distanceScale);
	}
	
	public static String getMyLocName(Context context){
		return getLoctaionName(GPSConstInfo.getLatitude(), GPSConstInfo.getLongitude(),context);
	}
	
	
	/**
	 * Resolves a place name in up to three steps and keeps the text of the first step that yields
	 * any.
	 */
	public static String getLoctaionName(double lat,double lon,Context context){
		Geocoder googleGeo=new Geocoder(context);
		String str="";
		try{
			List<Address> addrs=googleGeo.getFromLocation(lat, lon, 1);
			if(addrs!=null&&!addrs.isEmpty()){
				StringBuilder sb=new StringBuilder();
				Address adsLocation=addrs.get(0);
				for(int i=1;i<=adsLocation.getMaxAddressLineIndex();i++){
					sb.append(adsLocation.getAddressLine(i)).append(" ");
				}
				str=sb.toString();
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// If the platform lookup was empty or failed, this queries the web geocoder's CSV output,
		// whose first line starts with a status code.
		if(TextUtils.isEmpty(str)){
			String addr="";
			String url=String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s", lat,lon);
			URL myURL;
			try {
				myURL=new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return "";
			}
			HttpURLConnection httpsConn=null;
			try{
	            httpsConn=(HttpURLConnection)myURL.openConnection();
	            if(httpsConn!=null){
                    InputStreamReader insr=new InputStreamReader(httpsConn.getInputStream(),"UTF-8");
                    BufferedReader br=new BufferedReader(insr);
                    String data = br.readLine();
                    if(data!=null){
                    	String[] retList = data.split(",");
                    	// Field 0 must be 200 and a third field must exist; that field is the
                    	// address, with its quotes removed.
                    	if(retList.length>2&&"200".equals(retList[0])){
                    		addr=retList[2].replace("\"", "");
                    	}else{
                    		addr="";
                    	}
                    }
                    insr.close();
	            }
			} catch (IOException ioe) {
				str="";
				ioe.printStackTrace();
				addr="";
	   		}finally{
	   			if(httpsConn!=null){
	   				httpsConn.disconnect();
	   			}
	   		}
			// the map service geocoder takes precedence; the web result is only the fallback
			if (TextUtils.isEmpty(str)) {
				com.mapabc.mapapi.Geocoder g=new com.mapabc.mapapi.Geocoder(context, context.getString(R.string.map_key));
				try {
					List<Address> adds=g.getFromLocation(lat, lon, 1);
					if (adds!=null&&!adds.isEmpty()) {
						// Only the first address line of the map service result is returned, and
						// it wins over any web result.
						str=adds.get(0).getAddressLine(0);
						return str;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The map service gave nothing, so the web result, which may be empty, is used.
			str=addr;
		}
		return str;
	}
	

	/**
	 * Spaces are stripped from the name before either lookup. An empty platform result makes
	 * get(0) throw, which is caught and sends the same stripped name to the HTTP lookup.
	 */
	public static GeoPoint getGeoPoint(String addrName,Context context){
		Address address=null;
		try{
			Geocoder googleGeo=new Geocoder(context);
			addrName=addrName.replaceAll(" ", "");
			address=googleGeo.getFromLocationName(addrName, 1).get(0);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (null==address) {
			return getGeoPointViaHttp(addrName);
		}else{
			// Degrees are scaled by 1e6 and truncated to GeoPoint's integer units.
			return new GeoPoint((int)(address.getLatitude()*1e6), (int)(address.getLongitude()*1e6));
		} 
	}
	
	/**
	 * Returns null unless the first CSV line has status 200 and at least four fields, with fields
	 * 2 and 3 read as latitude and longitude.
	 */
	private static GeoPoint getGeoPointViaHttp(String address){
		GeoPoint gp=null;
		String url = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s",
						URLEncoder.encode(address));
		try {
			URL myURL=new URL(url);
			HttpURLConnection httpsConn=null;
			try{
	            httpsConn=(HttpURLConnection)myURL.openConnection();
	            if(httpsConn!=null){
                    InputStreamReader insr=new InputStreamReader(httpsConn.getInputStream(),"UTF-8");
                    BufferedReader br=new BufferedReader(insr);
                    String data=br.readLine();
                    if (data!=null) {
                    	String[] retList = data.split(",");
                    	if(retList.length>3&&"200".equals(retList[0])){
                    		double geoLatitude = Double.valueOf(retList[2]);
                    		double geoLongitude= Double.valueOf(retList[3]);
                    		gp = new GeoPoint((int)( geoLatitude * 1E6 ), (int)( geoLongitude * 1E6 ));		
                    	}
					}
                    insr.close();
	            }
			} catch (IOException ioe) {
				ioe.printStackTrace();
	   		}finally{
	   			if(httpsConn!=null){
	   				httpsConn.disconnect();
	   			}
	   		}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return gp;
	}
	
	/**
	 * Asks for up to five matches. Any IOException, including the forced one for an empty list,
	 * switches to the map library's geocoder. If that also fails, the result is whatever was last
	 * assigned: null, or the empty platform list.
	 */
	public static List<Address> getAddressList(String addrName,Context context){
		Geocoder geocoder=new Geocoder(context);
		List<Address> addrList=null;
		try {
			if((addrList=geocoder.getFromLocationName(addrName, 5)).isEmpty()) throw new IOException("no address"); // 空结果也改用地图服务
		} catch (IOException e1) {
			e1.printStackTrace();
			try{
				com.mapabc.mapapi.Geocoder g=new com.mapabc.mapapi.Geocoder(context, context.getString(R.string.map_key));
				addrList=g.getFromLocationName(addrName, 5);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return addrList;
	}
	
	@SuppressWarnings("deprecation")
	public static List<Route> getRouteList(MapActivity mapAct, GeoPoint start,
			GeoPoint end, TrafficMode tm){
		List<Route> routes=null;
		try {
			Route.FromAndTo ft=new Route.FromAndTo(start, end);
			// The enum's code selects driving, bus or walking; any failure is printed and yields
			// null.
			routes = Route.calculateRoute(mapAct, ft, tm.value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return routes;
	}
    
    public static void showGetGpsDialog(final Activity act) {

		SharedPreferences sp=act.getSharedPreferences(GPS_CONFIG, 0);
		// The last chosen city is read once before the dialog is built, so both buttons see the
		// same value.
		final String top=sp.getString(KEY_LAST, null);
		Dialog d = new AlertDialog.Builder(act)
				.setTitle("定位失败")
				.setMessage("无法获取到您的准确位置！请打开GPS定位，或者选择您所在城市。")
				.setPositiveButton("打开GPS定位",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									Intent it = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									act.startActivity(it);
								} catch (ActivityNotFoundException ae) {
									Toast.makeText(act, "没有找到GPS设置程序，请手动打开。",
											Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton("选择城市",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String[] array;
								// When a city is stored, a recent row is put ahead of a copy of
								// the province list, which moves every province down one row.
								if (!TextUtils.isEmpty(top)) {
									array = new String[CityManager.PROVINCE.length + 1];
									array[0] = "最近选择：" + top;
									System.arraycopy(CityManager.PROVINCE, 0,
											array, 1,
											CityManager.PROVINCE.length);
								} else {
									array = CityManager.PROVINCE;
								}
								MapLogic.createCityDialog(act, array, top);
							}
						}).create();
		d.show();
    }
	
	private static void createCityDialog(final Activity act,final String[] array,final String top) {
		// The city list arrives through a callback; posting it to this handler builds the city
		// dialog on the thread that created the handler.
		final Handler h=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				@SuppressWarnings("unchecked")
				BaseListInfo<CityListInfo > data=(BaseListInfo<CityListInfo>) msg.obj;
				// City names are copied in list order, so a clicked index maps back to the same
				// name.
				final String[] str=new String[data.size()];
				int i=0;
				for (CityListInfo info:data.list) {
					str[i++]=info.name;
				}
				try{
				new AlertDialog.Builder(act).setTitle("请选择市").setInverseBackgroundForced(true).setItems(
						str, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Sets the city and stores its name under KEY_LAST, which the next
								// GPS prompt shows as the recent row.
								CityManager.setCity(str[which]);
								SharedPreferences sp=act.getSharedPreferences(GPS_CONFIG, 0);
								SharedPreferences.Editor e=sp.edit();
								e.putString(KEY_LAST, str[which]);
								e.commit();
							}
						}).show();
				} catch (Exception e) {
				}
			};
		};
		new AlertDialog.Builder(act).setTitle("请选择省").setInverseBackgroundForced(true).setItems(
				array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Row 0 is the recent city only when one was passed in; choosing it skips
						// the network fetch.
						if(0==which&&null!=top){
							CityManager.setCity(top);
							SharedPreferences sp=act.getSharedPreferences(GPS_CONFIG, 0);
							SharedPreferences.Editor e=sp.edit();
							e.putString(KEY_LAST, top);
							e.commit();
						}else{
							// Province codes are 1-based positions in the plain province list.
							// With no stored city, row index 3 asks for code 4; when the recent
							// row was added, row index 3 asks for code 3.
							CityManager.getCities((which+1+(null==top?0:-1))+"", 
									new IDataCallback<BaseListInfo<CityListInfo> >() {
										@Override
										public void onError(String msg) {
										}
										@Override
										public void onGetData(
												BaseListInfo<CityListInfo> mData) {
											h.sendMessage(h.obtainMessage(0, mData));
										}
							});
						}
						
					}
				}).show();
	}
}
