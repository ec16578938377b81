/*
 * Ad entry fields kept as strings, all empty by default so none is null.
 */
package com.ralvitor.http.info;

/**
 * 广告
 */
public class AdInfo {
	public String id = "";
	public String name = "";
	public String image_url = "";
	public String has_link = "";
}
