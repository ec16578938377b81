package com.ralvitor.http.parsers;

/**
 * 添加收藏: 返回 &lt;desc&gt;
 */
public class AddFavorityParser extends DescribeParser {
}
