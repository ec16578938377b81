/*
 * Holds one nearby user as plain strings, coordinates included as text; it has setters only and no
 * getters.
 */
package com.ralvitor.map;

/**
 * 周边用户
 */
public class AroundUser {
	private String user_id;
	private String user_name;
	private String gender;
	private String image;
	private String lat;
	private String lon;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
