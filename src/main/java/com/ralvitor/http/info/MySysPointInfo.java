/*
 * Holds system point totals and the user's monthly and yearly rankings, kept as strings.
 */
package com.ralvitor.http.info;

public class MySysPointInfo {
	public String sys_points = "";
	public String available_sys_points = "";
	public String curr_month_ranking = "";
	public String curr_year_ranking = "";
	public String last_month_ranking = "";
}
