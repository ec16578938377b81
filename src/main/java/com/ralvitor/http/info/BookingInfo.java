/*
 * Booking phone entry with a name, an image URL and a phone number.
 */
package com.ralvitor.http.info;

/**
 * 预约电话
 */
public class BookingInfo {
	public String name = "";
	public String image_url = "";
	public String phone = "";
}
