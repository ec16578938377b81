/*
 * A List view over the public list field, with paging data and extra values attached. Every List
 * operation delegates to list, so replacing that field changes what the object contains.
 */
package com.ralvitor.http.info;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表结果, 数据放在 list 中
 */
public class BaseListInfo<T> extends AbstractList<T> {

	/**
	 * Replacing this field changes what get and size return.
	 */
	public List<T> list = new ArrayList<T>();
	/** 是否还有下一页 */
	public boolean hasMore;
	/** 每页条数 */
	public int onceCount = 10;
	private Map<String, Object> extras = new HashMap<String, Object>();

	public void putExtraData(String key, Object value) {
		extras.put(key, value);
	}

	@Override
	public T get(int location) {
		return list.get(location);
	}

	@Override
	public int size() {
		return list.size();
	}

	/**
	 * Overriding add, set and remove by index makes the list modifiable; AbstractList's add(T)
	 * routes to add(size(), T).
	 */
	@Override
	public void add(int location, T object) {
		list.add(location, object);
	}

	@Override
	public T set(int location, T object) {
		return list.set(location, object);
	}

	@Override
	public T remove(int location) {
		return list.remove(location);
	}
}
