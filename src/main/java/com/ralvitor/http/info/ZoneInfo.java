/*
 * Serializable zone record holding an id with k and v strings.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

public class ZoneInfo implements Serializable{
	private static final long serialVersionUID = 5856005641624703873L;
	public String  id = "";
	public String k = "";
	public String v = "";
}
