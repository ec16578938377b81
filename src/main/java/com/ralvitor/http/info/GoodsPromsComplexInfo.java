/*
 * In-store search results: goods and promotion lists, both created empty.
 */
package com.ralvitor.http.info;

import java.util.ArrayList;
import java.util.List;

/**
 * 店内综合搜索结果
 */
public class GoodsPromsComplexInfo {
	public List<GoodInfo> goodses = new ArrayList<GoodInfo>();
	public List<PromInfo> promotions = new ArrayList<PromInfo>();
}
