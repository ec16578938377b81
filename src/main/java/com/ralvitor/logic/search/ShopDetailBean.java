/*
 * Serializable holder of a shop's name, address and integer coordinates; the strings default to
 * empty.
 */
package com.ralvitor.logic.search;

import java.io.Serializable;

public class ShopDetailBean implements Serializable{
	
	private static final long serialVersionUID = -5016999520543542060L;
	
	public String name = "";
	public String addr = "";
	public int lat;
	public int lng;
	

}
