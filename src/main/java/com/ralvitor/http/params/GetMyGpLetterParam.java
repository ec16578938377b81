/*
 * Pairs a poiId string, empty by default, with a Page from its no-argument constructor.
 */
package com.ralvitor.http.params;

import com.ralvitor.logic.fam.Page;

public class GetMyGpLetterParam {
	
	
	public String poiId = ""; // 留言板ID；

	public Page page = new Page();
	
}
