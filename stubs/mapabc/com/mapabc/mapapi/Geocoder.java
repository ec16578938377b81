// Stand-in for the MapABC map SDK (com.mapabc.mapapi): only what the app calls.
// Asks the map search host (search1.mapabc.com, answered in tests by standin.MapHosts) for
// "lat,lon,name" lines: GET /geocoder?q=<name>&n=<max> or /geocoder?lat=..&lon=..&n=<max>.
package com.mapabc.mapapi;

import android.content.Context;
import android.location.Address;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {
	private static final String URL_HEAD = "http://search1.mapabc.com/geocoder?a_k=";
	private final String key;

	public Geocoder(Context context, String key) {
		this.key = key;
	}

	public List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
		return ask("&lat=" + lat + "&lon=" + lon + "&n=" + max);
	}

	public List<Address> getFromLocationName(String name, int max) throws IOException {
		return ask("&q=" + URLEncoder.encode(name, "UTF-8") + "&n=" + max);
	}

	private List<Address> ask(String query) throws IOException {
		List<Address> list = new ArrayList<Address>();
		HttpURLConnection conn = (HttpURLConnection) new URL(URL_HEAD + URLEncoder.encode(key == null ? "" : key, "UTF-8") + query)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != 200)
				throw new IOException("geocoder: HTTP " + conn.getResponseCode());
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] f = line.split(",", 3);
				if (f.length < 3)
					continue;
				Address a = new Address(Locale.CHINA);
				a.setLatitude(Double.parseDouble(f[0]));
				a.setLongitude(Double.parseDouble(f[1]));
				a.setFeatureName(f[2]);
				a.setAddressLine(0, f[2]);
				list.add(a);
			}
			br.close();
		} finally {
			conn.disconnect();
		}
		return list;
	}
}
