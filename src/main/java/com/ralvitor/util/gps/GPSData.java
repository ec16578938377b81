/*
 * Holds the five correction values parsed from the service reply or rebuilt from cached strings.
 * Every setter takes text and parses it to a double.
 */
package com.ralvitor.util.gps;

public class GPSData 
{
	private double centerlong = 0; 
	private double centerlat = 0; 
	private double deltalong = 0; 
	private double deltalat = 0; 
	private double deltaradius = 0;
	
	
	public GPSData()
	{
	}

	public double getCenterlong() {
		return centerlong;
	}

	/**
	 * Text that is null or not a number is ignored, so the field keeps its previous value, which
	 * is 0 for a new object.
	 */
	public void setCenterlong(String centerlong) {
		try
		{
			this.centerlong = Double.valueOf(centerlong);
		}catch(Exception e){}
	}

	public double getCenterlat() {
		return centerlat;
	}

	public void setCenterlat(String centerlat) {
		try
		{
			this.centerlat = Double.valueOf(centerlat);
		}catch(Exception e){}
	}

	public double getDeltalong() {
		return deltalong;
	}

	public void setDeltalong(String deltalong) {
		try
		{
			this.deltalong = Double.valueOf(deltalong);
		}catch(Exception e){}
	}

	public double getDeltalat() {
		return deltalat;
	}

	public void setDeltalat(String deltalat) {
		try
		{
			this.deltalat = Double.valueOf(deltalat);
		}catch(Exception e){}
	}

	public double getDeltaradius() {
		return deltaradius;
	}

	public void setDeltaradius(String deltaradius) {
		try
		{
			this.deltaradius = Double.valueOf(deltaradius);
		}catch(Exception e){}
	}
	
	
	
}
