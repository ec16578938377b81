/*
 * Ad detail data: text plus three image URL fields, all empty by default.
 */
package com.ralvitor.http.info;

/**
 * 广告详情
 */
public class AdDetailInfo {
	public String info = "";
	public String ad1_image_url = "";
	public String ad2_image_url = "";
	public String ad3_image_url = "";
}
