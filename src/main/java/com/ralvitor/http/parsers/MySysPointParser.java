/*
 * Reads one MySysPointInfo from inside the get_my_sys_points_detail_v_3_0 element.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.MySysPointInfo;

/**
 * 我的系统积分: 返回元素内的同名字段
 */
public class MySysPointParser extends SimpleXMLHandler<MySysPointInfo> {

	public MySysPointParser() {
		super(MySysPointInfo.class, false, "get_my_sys_points_detail_v_3_0");
	}
}
