/*
 * Business-circle id and name, empty by default.
 */
package com.ralvitor.http.info;

/**
 * 商圈
 */
public class BizCirclesInfo {
	public String id = "";
	public String name = "";
}
