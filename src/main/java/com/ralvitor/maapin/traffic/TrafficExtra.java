/*
 * Serializable holder of a destination's name, address and integer latitude and longitude for bus
 * navigation.
 */
package com.ralvitor.maapin.traffic;

import java.io.Serializable;

/**
 * 公交导航对象
 *
 */
public class TrafficExtra implements Serializable {

	private static final long serialVersionUID = 4472120947065388961L;
	
	public String name;
	public String addr;
	public int targetLat;
	public int targetLon;
}
