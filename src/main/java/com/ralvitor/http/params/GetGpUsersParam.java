/*
 * Query holding a non-empty default poiId, an includeMe flag of "1" and a Page built with 10.
 */
package com.ralvitor.http.params;

import com.ralvitor.logic.fam.Page;

public class GetGpUsersParam {

	public String poiId = "8845";
	
	public String includeMe = "1" ;//{0,1} [0] 所有交流好友的ID，不包括自己
	
	public Page page = new Page(10);
	
}
