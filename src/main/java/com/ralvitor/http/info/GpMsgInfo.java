package com.ralvitor.http.info;

/**
 * 群组留言: 字段与 RemarkInfo 相同
 */
public class GpMsgInfo extends RemarkInfo {
	/**
	 * Its own UID keeps this serialised form independent of RemarkInfo's.
	 */
	private static final long serialVersionUID = -2357461520387214805L;
}
