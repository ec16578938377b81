/*
 * Describes a fixed weather-report request: it takes no parameters and always sends the same XML,
 * with start 0 and num 10.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.WeatherInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class WeatherTask implements IHttpTask
{
	public WeatherTask()
	{
		
	} 
	@Override
	public String getLabel()
	{
		return "get_3days_weather_report_v_3_0";
	}

	@SuppressWarnings("unchecked")
	@Override
	public AbsHandler getParser() 
	{
		// A fresh parser is built on every call rather than kept in a field, so each request
		// parses into its own handler.
		return new SimpleXMLHandler<WeatherInfo>(WeatherInfo.class,true,"weather");
	}

	@Override
	public String getSubUrl() 
	{
		return "<i n='get_3days_weather_report' v='3.0' start='0' num='10'></i>";
	} 
	@Override
	public void setParams(Object params) 
	{
	} 
}
