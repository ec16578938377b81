/*
 * Insurance agent name and URL, empty by default.
 */
package com.ralvitor.http.info;

/**
 * 保险代理
 */
public class InsuranceAgent {
	public String name = "";
	public String url = "";
}
