package com.ralvitor.http.info;

/**
 * Image URL and description, both empty by default.
 */
public class UploadInfo {
	public String image_url = "";
	public String desc = "";
}
