/*
 * Serializable fields for a goods remark: pid defaults to "0", while gid, info and sns start as
 * empty strings.
 */
package com.ralvitor.http.params;

import java.io.Serializable;

public class GoodsRemarkParams implements Serializable {
	
	private static final long serialVersionUID = 8592707768111267955L;
	
	public String pid = "0" ;
	public String gid = "" ;
	public String info = "" ;
	public String sns = "" ;
}
