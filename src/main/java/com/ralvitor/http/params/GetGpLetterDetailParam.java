/*
 * Pairs a pid string with a Page made by its no-argument constructor.
 */
package com.ralvitor.http.params;

import com.ralvitor.logic.fam.Page;

public class GetGpLetterDetailParam {

	public String pid = ""; // 被访问的留言板ID；

	public Page page = new Page();
}
