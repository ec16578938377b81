/*
 * Holds a uid string and an int start, which starts at 0.
 */
package com.ralvitor.http.params;

/**
 * 获取POI：用户订阅的POI， 没有任何过滤；
 */
public class GetSubsPoisParam {
	
	public String uid  = "" ;
	
	public int start;
}
