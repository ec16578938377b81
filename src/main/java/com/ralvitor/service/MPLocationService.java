/*
 * Background service that listens for GPS and network location updates and publishes the latest
 * fix to GPSConstInfo. onCreate and the listener store a Task in currentTask and call notifyAll on
 * LOCK. A worker thread picks it up, subtracts GPSCorrect offsets when a network is available, and
 * otherwise stores the raw coordinates. onDestroy removes the listener, sets stop and wakes the
 * worker so its loop exits.
 */
package com.ralvitor.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.util.gps.GPSCorrect;
import com.ralvitor.util.gps.GPSData;

public class MPLocationService extends Service {

	private static final String TAG = "MPLocationService";
	/**
	 * Used only as the monitor for wait and notify between the location callbacks and the worker.
	 */
	private static final Object LOCK = new Object();

	private Thread workThread;
	/**
	 * Holds only the newest fix; a new one overwrites any fix the worker has not processed yet.
	 */
	private Task currentTask;

	private boolean stop;

	@Override
	public void onCreate() {
		super.onCreate();
		workThread = new WorkThread();
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			// Minimum interval is 2000 ms and minimum distance 10 m; a failure such as an absent
			// provider is swallowed, so the other provider can still register.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, ll);
		} catch (Exception e) {
		}
		try {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, ll);
		} catch (Exception e) {
		}
		Location location = getLocationPrivider(lm);
		// Seeds a task before the worker starts; its first loop then finds currentTask set without
		// needing the notify.
		addToTask(location);
		workThread.setName("ListenLocation");
		workThread.start();
	}

	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		if (!isGpsAvailable()) {
			Log.d(TAG, "no gps");
		}
	}

	private boolean isGpsAvailable() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void addToTask(Location location){
		if(location != null) {
			currentTask = new Task(location.getLatitude(), location.getLongitude());
			synchronized(LOCK) {
				LOCK.notifyAll();
			}
		}
	}

	private Location getLocationPrivider(LocationManager lm) {
		Location retLocation = null;
		try {
			// The last GPS fix is preferred, with the network fix used only when there is none.
			retLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (retLocation == null) {
				retLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retLocation ;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onDestroy() {
		super.onDestroy();
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		lm.removeUpdates(ll);
		Log.d(TAG, "service on destory");
		// stop is set before the notify, so a waiting worker wakes and leaves its loop.
		stop = true;
		synchronized(LOCK) { LOCK.notifyAll(); }
	}

	private final LocationListener ll = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Fixes from either provider are queued the same way.
			if(LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
				addToTask(location);
			}
			else {
				addToTask(location);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
			Location loc = null;
			if(LocationManager.GPS_PROVIDER.equals(provider)) {
				LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
				loc = lm.getLastKnownLocation(provider);
			}
			else {
				// For a non-GPS provider, the last known fix is used only while GPSConstInfo's
				// latitude reads 0.
				if(GPSConstInfo.getLatitudeE6() == 0) {
					LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
					loc = lm.getLastKnownLocation(provider);
				}
			}
			if(loc != null) {
				addToTask(loc);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * WorkThread applies the latest location task, if there is one.
	 * 
	 */
	private class WorkThread extends Thread {

		public void run() {
			while(!stop) {
				try {
					if(currentTask != null) {
						// A local copy keeps the coordinates fixed even if the callbacks replace
						// currentTask meanwhile.
						Task t = currentTask;
						if(isNetworkAvailable()) {
							GPSData data = GPSCorrect.getGPSData(getApplicationContext(), t.lat, t.lng);
							// Offsets are subtracted; for example, a latitude of 30.0 with a delta
							// of 0.002 is stored as 29.998.
							GPSConstInfo.setLoction(t.lat - data.getDeltalat(), t.lng - data.getDeltalong());
							Log.d(TAG, "set loc ok!");
						}
						else {
							GPSConstInfo.setLoction(t.lat, t.lng);
							Log.d(TAG, "no network!");
						}
						// If no newer fix arrived, the worker clears the task and waits. Otherwise
						// it sleeps 10 s before processing the newer one, so back-to-back fixes
						// are applied at most about every 10 s.
						if(currentTask == t) {
							currentTask = null;
							doWait();
						}
						else {
							Thread.sleep(10000);
						}
					}
					else {
						doWait();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// After a failure currentTask is still set, so doWait blocks at most 10 s
					// before the same task is retried.
					doWait();
				}
			}
		}

		private void doWait(){
			synchronized(LOCK) {
				try {
					// Waits with no timeout only when there is nothing to process; otherwise the
					// 10 s bound makes sure a pending task is retried.
					if(currentTask == null) {
						LOCK.wait();
					}
					else {
						LOCK.wait(10000);
					}
				} catch (InterruptedException e) {
					// Interruption just clears the flag, and the loop keeps running until stop is
					// set.
					Thread.interrupted();
				}
			}
		}
	}

	/**
	 * A obj has location data.
	 * 
	 */
	private class Task {
		public double lat;
		public double lng;

		public Task(double latitude, double longitude){
			lat = latitude;
			lng = longitude;
		}
	}

	public boolean isNetworkAvailable(){
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// A null active network counts as unavailable.
		if(cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isAvailable();
		}
		else {
			return false;
		}
	}
}
