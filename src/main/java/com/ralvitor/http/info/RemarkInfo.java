/*
 * Serializable remark with text, image and reply count, plus its author as a nested UserInfo.
 */
package com.ralvitor.http.info;

import com.ralvitor.util.TimeStringUtil;

import java.io.Serializable;

public class RemarkInfo implements Serializable{
	private static final long serialVersionUID = -4888336785641687447L;
	public String id = "";
	public String info = "";
	public String img = "";
	public String createdAt = "";
	public String replyNum = "0";
	/**
	 * Creating a RemarkInfo builds a UserInfo, which reads MPApplication.appContext, so that
	 * context must already exist.
	 */
	public UserInfo user = new UserInfo();
	/**
	 * Formats createdAt through TimeStringUtil on every call; nothing is cached.
	 */
	public String getCreatedTime() {
		return  TimeStringUtil.getTimeString(createdAt) ;
	}
}
