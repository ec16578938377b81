/*
 * Base for SAX handlers that gather items of T in list and publish them through one BaseListInfo,
 * giving subclasses protected list, text buffer and current-item fields.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.BaseListInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public abstract class AbsListHandler<T> extends AbsHandler<BaseListInfo<T>> {
	
	protected List<T> list = new ArrayList<T>();
	
	protected StringBuilder sb = new StringBuilder();
	
	protected BaseListInfo<T> base = new BaseListInfo<T>();
	
	protected T info ;

	@Override
	public final BaseListInfo<T> getParseredData() {
		return this.base;
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// hasMore is true when the count reaches onceCount: 10 items with onceCount 10 gives true,
		// 9 gives false; list and hasMore are set only once the document ends.
		this.base.hasMore = this.list.size() >= this.base.onceCount;
		this.base.list = this.list;
	}
}
