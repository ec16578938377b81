/*
 * Plain holder pairing an id with an info string; both fields start null.
 */
package com.ralvitor.http.info;

public class InsureOffer {
	public String id,info;
	
}
