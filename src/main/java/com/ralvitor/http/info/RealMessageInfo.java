/*
 * Message text paired with its sender's name, both defaulting to empty.
 */
package com.ralvitor.http.info;

public class RealMessageInfo {
	public String sendor_name = "";
	public String info = "";
}
