/*
 * Plain holder for a category id and name. Both start as empty strings rather than null.
 */
package com.ralvitor.http.tasks;

public class CategoryInfo {

	public String category_id = "";

	public String category_name = "";

}
