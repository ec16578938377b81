/*
 * Push notice with id, text and creation time, all strings.
 */
package com.ralvitor.http.info;

public class PushInfo {
	public String id = "";
	public String info = "";
	public String created_at ="";
}
