/*
 * Serializable record of one real-time message, filled by RtMsgTask's parser; fields default to
 * zero, "0" or empty text rather than null.
 */
package com.ralvitor.maapin.message;

import java.io.Serializable;

public class RtMsg implements Serializable{
	private static final long serialVersionUID = -6372325875056779602L;

	public int id = 0;
	public String msgType = "0";
	public String userId = "";
	public String userName = "";
	public String info = "";
	public String time = "";

}
