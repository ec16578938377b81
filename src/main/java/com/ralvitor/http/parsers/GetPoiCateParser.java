/*
 * Parses each category element into a CategoryInfo from the tasks package.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.tasks.CategoryInfo;

/**
 * 二级分类列表: &lt;category&gt;{category_id, category_name}
 */
public class GetPoiCateParser extends SimpleXMLHandler<CategoryInfo> {

	public GetPoiCateParser() {
		super(CategoryInfo.class, true, "category");
	}
}
