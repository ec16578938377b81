/*
 * Builds once, at class load, a map from each CONDITION_CATE row's first item to its second; a
 * repeated id keeps the later row.
 */
package com.ralvitor.util;

import com.ralvitor.logic.promStation.PromSerarchConditions;

import java.util.HashMap;

/**
 * 一级分类 id -> 名称
 */
public class CategoriesConst {
	public static HashMap<String, String> categoriesMap = new HashMap<String, String>();

	static {
		for (String[] c : PromSerarchConditions.CONDITION_CATE) {
			categoriesMap.put(c[0], c[1]);
		}
	}
}
