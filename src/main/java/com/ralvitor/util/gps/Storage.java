/*
 * Reads and writes string values in named private SharedPreferences files. GPSCorrect keeps its
 * cached correction values in the GPS_CORRENT_SETTING file under the key names declared here.
 */
package com.ralvitor.util.gps;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
	
	/**
	 * getString returns this when a key is absent, and GPSCorrect treats that as no cached value
	 * and fetches new data.
	 */
	public static final String defValue = "";
	public final static String GPSCorrent = "GPS_CORRENT_SETTING";
	
	public static final String centerlong = "CENTER_LONG";
	public static final String centerlat = "CENTER_LAT";
	public static final String deltalong = "DELTA_LONG";
	public static final String deltalat = "DELTA_LAT";
	public static final String deltaradius = "DELTA_RADIUS";
	
	public final static String SearchLocationSetting = "SEARCH_SETTING";
	public final static String hasSearchLocation = "SEARCH_LOCATION";
	
	/** insurance tag **/
	public final static String INSURANCE_QUOTE="INSURANCE_QUOTE";
	
	private static SharedPreferences getSharedPreferences(Context context, String setting)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				setting, Context.MODE_PRIVATE);
		return sharedPreferences;
	}
	
	public static void saveString(Context context,String setting,String key, String value)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(context, setting);
		// commit writes synchronously, so a getString that follows sees the new value.
		sharedPreferences.edit().putString(key, value).commit();
	}
	
	public static String getString(Context context,String setting,String key)
	{
		String value = getSharedPreferences(context,setting).getString(key, defValue);
		return value;
	}
}
