/*
 * Checks that a GPS fix reaching the location service started by Launcher becomes the app's
 * position and city. The fix is simulated through the shadow LocationManager. The test then waits
 * until GPSConstInfo has a latitude and the request head carries city 021. Finally it compares the
 * lat and lon sent in that head and asks WeatherManager for weather, expecting 上海.
 */
package com.ralvitor.service;

import static com.ralvitor.maapin.AppRun.head;
import static com.ralvitor.maapin.AppRun.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.WeatherInfo;
import com.ralvitor.logic.CityManager;
import com.ralvitor.logic.WeatherManager;
import com.ralvitor.maapin.AppRun;
import com.ralvitor.maapin.base.Launcher;
import com.ralvitor.util.gps.GPSConstInfo;

@RunWith(RobolectricTestRunner.class)
public class MPLocationServiceTest {
	@Before
	public void setUp() throws Exception {
		AppRun.startBackend();
		// no position and no city yet: static state survives other tests
		GPSConstInfo.sp.edit().clear().commit();
		// Zero stands for no position, which the wait below tests with getLatitude() != 0. Fields
		// that are not public are set through setStatic.
		GPSConstInfo.gpsLat = GPSConstInfo.gpsLon = 0;
		setStatic(GPSConstInfo.class, "latitude", 0d);
		setStatic(GPSConstInfo.class, "longitude", 0d);
		setStatic(CityManager.class, "latitude", 0d);
		setStatic(CityManager.class, "longitude", 0d);
		HttpConfig.cityNum = "";
	}

	@SuppressWarnings("unchecked")
	@Test
	public void gpsFixBecomesMyCorrectedPositionAndCity() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent started;
		// Launcher may start several services, so started intents are taken one by one until
		// MPLocationService turns up or none are left.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (started != null && !MPLocationService.class.getName().equals(started.getComponent().getClassName()));
		assertTrue("Launcher did not start the location service", started != null && launcher != null);
		// The service is built from that very intent, and onStartCommand is called with flags 0
		// and start id 1.
		ServiceController<MPLocationService> service = Robolectric.buildService(MPLocationService.class, started).create().startCommand(0, 1);

		Location fix = new Location(LocationManager.GPS_PROVIDER); // WGS-84, People's Square, Shanghai
		fix.setLatitude(31.2284);
		fix.setLongitude(121.4692);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(AppRun.runUntil(() -> GPSConstInfo.getLatitude() != 0 && "021".equals(head("city")), 20000));
		// corrected to the map datum by www.ditu.at, then sent with the requests
		assertEquals(31.22647, Double.parseDouble(head("lat")), 1e-5);
		assertEquals(121.47374, Double.parseDouble(head("lon")), 1e-5);
		AppRun.Result<Object> weather = AppRun.call(cb -> WeatherManager.getWeather(cb));
		assertEquals("上海", ((BaseListInfo<WeatherInfo>) weather.data).get(0).ct);
		// destroy runs the service's onDestroy before the test ends.
		service.destroy();
	}

	/** a parameter of the head of the app's next request */
}
