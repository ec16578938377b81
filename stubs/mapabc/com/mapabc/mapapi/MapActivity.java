// Stand-in for the MapABC map SDK (com.mapabc.mapapi): only what the app calls.
package com.mapabc.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {

	protected boolean isRouteDisplayed() {
		return false;
	}
}
