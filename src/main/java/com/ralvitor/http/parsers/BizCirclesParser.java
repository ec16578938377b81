/*
 * Parses each biz_circle element into a BizCirclesInfo and returns them as a list.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.BizCirclesInfo;

/**
 * 商圈列表: &lt;biz_circle&gt;{id, name}
 */
public class BizCirclesParser extends SimpleXMLHandler<BizCirclesInfo> {

	public BizCirclesParser() {
		super(BizCirclesInfo.class, true, "biz_circle");
	}
}
