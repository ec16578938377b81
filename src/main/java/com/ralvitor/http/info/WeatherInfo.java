/*
 * Weather record with short-named string fields; toString joins ct, wd and tq with single spaces.
 */
package com.ralvitor.http.info;

public class WeatherInfo {
	public String date = "";
	public String xq = "";
	public String ct = "";
	public String citycode = "";
	public String tq = "";
	public String wd = "";
	public String img = "";
	public String wai = "";
	public String waid = "";
	public String w_d = "";
	public String w_p = "";
	public String img_id = "";
	
	@Override
	public String toString() {
		// Empty fields still keep their spaces, so an empty record prints two spaces.
		return ct +" " + wd+" " + tq;
	}
}
