/*
 * Serializable holder of a tab name and a tab id, both empty by default; ShareParam extends it.
 */
package com.ralvitor.http.params;

import java.io.Serializable;

/**
 * 请求参数 
 */
public class FavoriteParams implements Serializable{
	public String tab_name = "" ;
	public String tab_id = "" ;
}
