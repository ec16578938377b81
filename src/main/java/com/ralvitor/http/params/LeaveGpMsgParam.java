/*
 * Serializable message-board post fields: pid defaults to "0", while poiId, info and sns start
 * empty; the inline comments describe sns.
 */
package com.ralvitor.http.params;

import java.io.Serializable;

public class LeaveGpMsgParam implements Serializable {

	private static final long serialVersionUID = 3677250861417365721L;

	public String pid = "0";

	public String poiId = ""; // POI的ID

	public String info = ""; // 留言的内容

	public String sns = ""; //{用户昵称1,用户昵称2,...} 需要同步到微博的用户昵称,
											// 不传则不同步微博；
}
