/*
 * Check-in list query filters, an int start defaulting to 0, and a page size fixed at 10.
 */
package com.ralvitor.http.params;

public class GetCheckinListParam {
	public String user_id = "" ;
	public String poi_id = "" ;
	public String lasted_datetime = "" ;
	public int start ;
	public final int num = 10 ;
}
