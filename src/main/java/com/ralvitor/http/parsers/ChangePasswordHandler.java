package com.ralvitor.http.parsers;

/**
 * 修改密码: 返回 &lt;desc&gt;
 */
public class ChangePasswordHandler extends DescribeParser {
}
