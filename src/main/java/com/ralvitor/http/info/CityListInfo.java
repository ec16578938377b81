/*
 * City id and name, filled by the city list and owned-city parsers.
 */
package com.ralvitor.http.info;

public class CityListInfo {
	public String id = "";
	public String name = "";
}
