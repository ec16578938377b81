/*
 * Describes one request: its XML fragment, response element name, parser and parameters, which are
 * set before sending.
 */
package com.ralvitor.http;

import com.ralvitor.http.parsers.AbsHandler;

/**
 * 一个接口请求: 请求片段(getSubUrl)、返回元素名(getLabel)、解析器(getParser)
 */
public interface IHttpTask<T> {

	public String getLabel();

	public AbsHandler<?> getParser();

	public String getSubUrl();

	public void setParams(T params);
}
