/*
 * Keeps the current location and the latest GPS fix in static fields, and restores the current
 * location from the "gps_init" preferences when the class loads. GPS fixes arrive through
 * setLoction and user choices through setLoctionByUser; both go through setLoc, which reads the
 * stored use_type to decide whether a fix may move the current location. When the location
 * changes, the city is updated through CityManager, the new location is saved, and every
 * registered listener is told. A coordinate of 0 counts as no location.
 */
package com.ralvitor.util.gps;

import android.content.SharedPreferences;

import com.ralvitor.application.MPApplication;
import com.ralvitor.logic.CityManager;

import java.util.HashSet;
import java.util.Set;

public class GPSConstInfo
{
	private static double latitude = 0, longitude = 0;
	private static boolean avilable = false;
	public static boolean useGPS;
	public static double gpsLat = 0, gpsLon = 0;
	private static final Set<ILoctaionListener> listeners = new HashSet<ILoctaionListener>();
	public static SharedPreferences sp = MPApplication.appContext.getSharedPreferences("gps_init", 0);
	static
	{
		try
		{
			// If a saved value is missing, 0 or unparseable, the location stays at 0,0 and is
			// reported unavailable.
			latitude = Double.parseDouble(sp.getString("l_lat", "0"));
			longitude = Double.parseDouble(sp.getString("l_lon", "0"));
			if (latitude != 0 && longitude != 0)
				avilable = true;
		} catch (Exception e)
		{

		}
	}

	public interface ILoctaionListener
	{
		public void onLocChanged(double lat, double lon);
	}

	public static boolean addListener(ILoctaionListener lis)
	{
		return lis != null ? listeners.add(lis) : false;
	}

	public static boolean removeListener(ILoctaionListener lis)
	{
		return listeners.remove(lis);
	}

	public static void setLoction(double lat, double lon)
	{
		setLoc(lat, lon, true);
	}

	public static void setLoctionByUser(double lat, double lon, boolean shop)
	{
		useGPS = false;
		SharedPreferences.Editor ed = sp.edit();
		// This is saved before setLoc, which reads use_type back: 3 when shop is set and 2
		// otherwise, while 1 means follow GPS.
		ed.putInt("use_type", shop ? 3 : 2);
		ed.commit();
		setLoc(lat, lon, false);
	}

	public static void resetToUseGPS()
	{
		useGPS = true;
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("use_type", 1);
		ed.commit();
		setLoc(gpsLat, gpsLon, true);
	}

	private static void setLoc(double lat, double lon, boolean gps)
	{
		useGPS = sp.getInt("use_type", 1) == 1 ? true : false;
		if (lat != 0 && lon != 0)
			avilable = true;
		// For example, with use_type 2 a GPS fix only updates gpsLat and gpsLon, and the location
		// the user chose and the listeners stay unchanged.
		if (!useGPS && gps)
		{
			gpsLat = lat;
			gpsLon = lon;
		} else
		{
			if (gps)
			{
				gpsLat = lat;
				gpsLon = lon;
			}
			// Coordinates equal to the current ones skip the city lookup, the save and the
			// listener calls.
			if (lat != latitude || lon != longitude)
			{
				CityManager.initCityNum(lat, lon, sp);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("l_lat", "" + lat);
				ed.putString("l_lon", "" + lon);
				ed.commit();
				latitude = lat;
				longitude = lon;
				for (ILoctaionListener l : listeners)
				{
					l.onLocChanged(lat, lon);
				}
			}
		}
	}

	public static boolean isGPSLocAvilable()
	{
		return gpsLat != 0 && gpsLon != 0;
	}

	public static boolean isMyLocAvilable()
	{
		return avilable;
	}

	public static double getLatitude()
	{
		return latitude;
	}

	public static double getLongitude()
	{
		return longitude;
	}

	public static int getLatitudeE6()
	{
		return (int) (getLatitude() * 1E6);
	}

	public static int getLongitudeE6()
	{
		return (int) (getLongitude() * 1E6);
	}

}
