/*
 * Holds three KPI display names, each defaulting to an empty string.
 */
package com.ralvitor.http.info;

public class KpiNameInfo {
	public String kpi1_name = "";
	public String kpi2_name = "";
	public String kpi3_name = "";
}
