/*
 * Holds a city id and a latitude and longitude that start at 0.0.
 */
package com.ralvitor.http.params;

public class HotDistrictParams {
	public String cityId = "";
	public double lat ;
	public double lng ;
}
